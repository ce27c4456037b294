package TorteVo;

import java.util.Vector;

/** Makes a RowSource of columns and rows of values. */
public class RowSetBuilder {
  private FieldRef[] columns;
  private Vector<Vector> rows;

  public RowSetBuilder(ConnectionInfo connection, Object source) {
  }

  /**
   * Keeps the given array and vectors as they are; build() wraps them.
   */
  public RowSetBuilder load(FieldRef[] columns, Vector<Vector> rows) {
    this.columns = columns;
    this.rows = rows;
    return this;
  }

  public RowSource build() {
    return new RowSource(columns, rows);
  }
}
