package TorteVo;

/** A paging token "size,offset" (the rows@next of a paged read); an empty token is no paging. */
public class PagingInfo {
  private PagingMode mode;
  private int pageSize;
  private int offset;

  /**
   * Only exactly two non-empty parts set LIMIT_OFFSET: "25,50" gives size 25 and offset 50.
   * Otherwise mode stays null. An unparsable number becomes 0.
   */
  public PagingInfo(String token) {
    String[] parts = PlatformUtil.split(token, true, ",");
    if (parts != null && parts.length == 2) {
      mode = PagingMode.LIMIT_OFFSET;
      pageSize = PlatformUtil.parseInt(parts[0], 0);
      offset = PlatformUtil.parseInt(parts[1], 0);
    }
  }

  public PagingMode getMode() {
    return mode;
  }

  public int getPageSize() {
    return pageSize;
  }

  public int getOffset() {
    return offset;
  }
}
