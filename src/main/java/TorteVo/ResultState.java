/*
 * Holds the text of one result in sixteen TextBuffer fields, along with flags, a position and a
 * count; reset returns all of them to empty, and the constructor calls reset. Only the header,
 * footer, path and query text can be read here. clone relies on Object.clone, so a copy shares the
 * same TextBuffer objects as the original.
 */
package TorteVo;

public class ResultState
  implements Cloneable
{
  private boolean initialized;
  private TextBuffer name = new TextBuffer();
  private TextBuffer type = new TextBuffer();
  private TextBuffer value = new TextBuffer();
  private TextBuffer header = new TextBuffer();
  private TextBuffer prefix = new TextBuffer();
  private TextBuffer suffix = new TextBuffer();
  private TextBuffer footer = new TextBuffer();
  private TextBuffer title = new TextBuffer();
  private TextBuffer path = new TextBuffer();
  private TextBuffer host = new TextBuffer();
  private TextBuffer scheme = new TextBuffer();
  private TextBuffer fragment = new TextBuffer();
  private TextBuffer method = new TextBuffer();
  private TextBuffer query = new TextBuffer();
  private long position;
  private boolean truncated;
  private TextBuffer content = new TextBuffer();
  private boolean complete;
  private int count;
  private boolean modified;
  private TextBuffer extra = new TextBuffer();
  
  public ResultState()
  {
    reset();
  }
  
  /**
   * Buffers are cleared in place rather than replaced, so a clone made earlier is emptied as well.
   */
  public void reset()
  {
    initialized = false;
    position = 0L;
    truncated = false;
    complete = false;
    count = 0;
    modified = false;
    name.clear();
    type.clear();
    value.clear();
    header.clear();
    prefix.clear();
    suffix.clear();
    footer.clear();
    title.clear();
    path.clear();
    host.clear();
    scheme.clear();
    fragment.clear();
    method.clear();
    query.clear();
    
    content.clear();
    extra.clear();
  }
  
  public String getHeader()
  {
    return header.getText();
  }
  
  public String getFooter()
  {
    return footer.getText();
  }
  
  public String getPath()
  {
    return path.getText();
  }
  
  public String getQuery()
  {
    return query.getText();
  }
  
  @Override
  public Object clone()
    throws CloneNotSupportedException
  {
    return super.clone();
  }
}
