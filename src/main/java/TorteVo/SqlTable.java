package TorteVo;

import java.util.ArrayList;
import java.util.List;

/** A table of the rewrite tree, with its columns. */
class SqlTable extends SqlElement {
  private final List<SqlColumn> columns = new ArrayList<>();

  /**
   * This is the live list itself, so callers change the table's columns through it.
   */
  public List<SqlColumn> getColumns() {
    return columns;
  }
}
