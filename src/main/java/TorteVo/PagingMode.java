package TorteVo;

/** How the rows of a table are read page by page: LIMIT_OFFSET pages by a page size and an offset. */
public class PagingMode {
  public static final PagingMode LIMIT_OFFSET = new PagingMode();

  /** The request options that read the page of size rows from offset. */
  public String getQuery(int size, int offset) {
    // Gives empty text for any size and offset.
    return "";
  }
}
