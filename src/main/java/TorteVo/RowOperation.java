package TorteVo;

/**
 * A change a host applies to the current row before the rows are written (by the name in _opname).
 */
public interface RowOperation {
  /**
   * Changes the row in place; nothing is returned.
   */
  void apply(RowReader row);
}
