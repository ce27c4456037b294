package TorteVo;

/**
 * A forward-only cursor over one connection-property table, a row per property.
 */
public class PropertyDefinitions {
  private static final int COLUMNS = 19;
  private final String[] table;
  private int row = -1;

  public PropertyDefinitions(String[] table) {
    this.table = table;
  }

  public boolean next() {
    // Advances, then checks that a full 19-column row fits: a 38-entry table gives two rows.
    return (++row + 1) * COLUMNS <= table.length;
  }

  public String getString(int column) {
    // Valid only after next has returned true; at row -1 the index would be negative.
    return table[row * COLUMNS + column];
  }

  /** Column 8 marks the documented properties that every connection accepts. */
  public boolean isCommon() {
    return "true".equalsIgnoreCase(getString(8));
  }
}
