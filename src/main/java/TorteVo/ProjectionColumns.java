/*
 * Wraps the column list a SELECT projects as a ColumnSet, handing back the list it was given.
 */
package TorteVo;

/** The columns a SELECT projects. */
public final class ProjectionColumns implements ColumnSet {
  private final NodeList<ColumnRef> columns;

  public ProjectionColumns(NodeList<ColumnRef> columns) {
    this.columns = columns;
  }

  public NodeList<ColumnRef> getColumns() {
    return columns;
  }
}
