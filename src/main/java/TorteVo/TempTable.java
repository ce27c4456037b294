package TorteVo;

/** The rows of a #temp table, read one after another; a column is named by its name. */
public class TempTable {
  private final RequestParams[] rows;
  /**
   * -1 means before the first row, so next must return true before any column is read.
   */
  private int row = -1;

  public TempTable(RequestParams[] rows) {
    this.rows = rows;
  }

  public boolean next() {
    // Three rows give true, true and true, then false.
    return ++row < rows.length;
  }

  public Iterable<String> getColumnNames() {
    return rows[row].names();
  }

  public String getColumn(String name) {
    // A column is named by itself, and no mapping is applied.
    return name;
  }

  public boolean hasValue(String column) {
    return rows[row].get(column) != null;
  }

  public String getValue(String column) {
    return rows[row].get(column);
  }
}
