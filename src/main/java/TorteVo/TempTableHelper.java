package TorteVo;

/** Creates the tables of a write from their columns, adds the columns a target lacks, and tells key columns. */
public class TempTableHelper {
  public final DriverBase provider;
  public final WriterSettings settings;

  public TempTableHelper(DriverBase provider, WriterSettings settings) {
    this.provider = provider;
    this.settings = settings;
  }

  public void createTable(TableRef table, FieldRef[] columns, InsertOptions options) throws Exception {
    // This overload makes a plain table with no kind and no ON COMMIT clause.
    createTable(provider, table, columns, null, null, options);
  }

  /**
   * CREATE [kind] TABLE table (column type, ..., PRIMARY KEY (key columns)) [ON COMMIT onCommit
   * ROWS], each type from the provider's type table.
   */
  public static void createTable(DriverBase provider, TableRef table, FieldRef[] columns, String kind, String onCommit, InsertOptions options) throws Exception {
    // For example, kind TEMPORARY, onCommit PRESERVE, a key column id and a column name give
    // CREATE TEMPORARY TABLE t (id type, name type, PRIMARY KEY (id)) ON COMMIT PRESERVE ROWS,
    // with names quoted by the provider.
    StringBuilder sql = new StringBuilder("CREATE ").append(kind == null ? "" : kind + " ").append("TABLE ").append(provider.getSqlTableName(table)).append(" (");
    StringBuilder keys = new StringBuilder();
    for (int i = 0; i < columns.length; i++) {
      String name = provider.quoteIdentifier(columns[i].getName());
      sql.append(i > 0 ? ", " : "").append(name).append(" ").append(provider.getColumnType(columns[i]));
      if (isKeyField(columns[i], options)) {
        keys.append(keys.length() > 0 ? ", " : "").append(name);
      }
    }
    // With no key column, the PRIMARY KEY clause is left out entirely.
    if (keys.length() > 0) {
      sql.append(", PRIMARY KEY (").append(keys).append(")");
    }
    sql.append(")").append(onCommit == null ? "" : " ON COMMIT " + onCommit + " ROWS");
    provider.execute(new Response(StatementText.of(sql.toString()), 1), null, 0);
  }

  /** Adds to target the columns it lacks; a column grown in size goes to the dialect's column changer, where it has one. */
  public void updateSchema(TableRef target, FieldRef[] columns, FieldRef[] existing, InsertOptions options) throws Exception {
    // Columns of existing that are not in columns are left as they are.
    for (FieldRef column : columns) {
      FieldRef found = null;
      // Names match ignoring case; if there are duplicates, the last match is used.
      for (FieldRef e : existing) {
        if (e.getName().equalsIgnoreCase(column.getName())) {
          found = e;
        }
      }
      if (found == null) {
        // A new column gets the same type a CREATE would give it.
        String sql = "ALTER TABLE " + provider.getSqlTableName(target) + " ADD " + provider.quoteIdentifier(column.getName()) + " " + provider.getColumnType(column);
        provider.execute(new Response(StatementText.of(sql), 1), null, 0);
      } else if (column.getSize() > found.getSize() && provider.getSchemaModifier() != null) {
        provider.getSchemaModifier().alterColumn(target, found, column, 1);
      }
    }
  }

  /** A key column of a write is one that is a key of its table. */
  public static boolean isKeyField(FieldRef column, InsertOptions options) {
    // options is not read here; only the column's own key flag counts.
    return column.isKey();
  }
}
