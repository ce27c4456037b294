package TorteVo;

/** A selected item that names a navigation property (a child collection or linked object) rather than a column. */
public class NavItem extends ColumnRef {
  /**
   * Takes the same table and name as a ColumnRef; only the class marks it as navigation.
   */
  public NavItem(TableRef table, String name) {
    super(table, name);
  }
}
