package TorteVo;

/** Paging of a table's reads: Vertical splits the selected columns into requests of at most size columns. */
public class PageRange {
  public enum Direction {
    Vertical
  }

  private final int size;

  /**
   * direction is not stored; a size of 0 or below reads as 1 in getSize.
   */
  public PageRange(Direction direction, int size) {
    this.size = size;
  }

  /** The columns per request, at least 1. */
  public int getSize() {
    return Math.max(1, size);
  }
}
