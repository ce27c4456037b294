/*
 * Immutable entry holding a column reference and its sort direction for one ORDER BY item.
 */
package TorteVo;

/** One item of ORDER BY. */
public final class OrderItem {
  private final ColumnRef column;
  /**
   * True for DESC, false for ascending.
   */
  private final boolean descending;

  public OrderItem(ColumnRef column, boolean descending) {
    this.column = column;
    this.descending = descending;
  }

  public ColumnRef getColumn() {
    return column;
  }

  public boolean isDescending() {
    return descending;
  }
}
