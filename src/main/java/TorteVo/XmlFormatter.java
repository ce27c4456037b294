package TorteVo;

/**
 * An XML feed: a head, one element per row with one child per column, and a tail.
 */
public class XmlFormatter extends FeedFormatter {
  private final String head;
  private final String item;
  private final String tail;

  protected XmlFormatter(String head, String item, String tail) {
    this.head = head;
    this.item = item;
    this.tail = tail;
  }

  @Override
  public void begin(ResponseContext ctx) throws SchemaException {
    super.begin(ctx);
    out(ctx, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + head + "\n");
  }

  @Override
  public void write(ResponseContext ctx, RowReader row) throws SchemaException {
    StringBuilder s = new StringBuilder("<" + item + ">");
    for (Object name : row.getColumnNames(null, false)) {
      s.append("<" + name + ">" + xml(text(row, name)) + "</" + name + ">");
    }
    out(ctx, s.append("</" + item + ">\n").toString());
  }

  @Override
  public void end(ResponseContext ctx) throws SchemaException {
    out(ctx, tail + "\n");
  }
}
