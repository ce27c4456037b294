package TorteVo;

import java.util.List;
import java.util.Vector;

/** Rows to write: their columns, and their values read one row after another. */
public class RowSource {
  private final FieldRef[] columns;
  final List<Vector> rows;
  /**
   * -1 is before the first row; call next() before getValue.
   */
  private int position = -1;

  public RowSource(FieldRef[] columns, List<Vector> rows) {
    this.columns = columns;
    this.rows = rows;
  }

  public FieldRef[] getColumns() {
    return columns;
  }

  public boolean next() {
    // The position moves even past the end, so getValue throws once next() has returned false.
    return ++position < rows.size();
  }

  public Object getValue(int index) {
    return rows.get(position).get(index);
  }
}
