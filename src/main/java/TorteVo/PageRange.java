package TorteVo;

/** Paging of a table's reads: Vertical splits the selected columns into requests of at most size columns. */
public class PageRange {
  public enum Direction {
    Vertical
  }

  private final Direction direction;
  private final int size;

  public PageRange(Direction direction, int size) {
    this.direction = direction;
    this.size = size;
  }

  public Direction getDirection() {
    return direction;
  }

  /** The columns per request, at least 1. */
  public int getSize() {
    return Math.max(1, size);
  }
}
