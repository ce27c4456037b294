package TorteVo;

/**
 * The steps of a write on a provider's tables: its transactions (none for transactionMode 0, and
 * none around DDL where the database does not take DDL in a transaction), and dropping, emptying,
 * renaming and copying tables.
 */
final class TableOperations {
  private static boolean inTransaction(DriverBase provider, boolean ddl, int transactionMode) throws Exception {
    // The same test guards begin, commit and rollback, so all three agree for one write with the
    // same ddl and mode.
    return transactionMode != 0 && (!ddl || provider.connection.getMetaData().supportsDataDefinitionAndDataManipulationTransactions());
  }

  static void beginTransaction(DriverBase provider, boolean ddl, int transactionMode, ConnectionLog log) throws Exception {
    if (inTransaction(provider, ddl, transactionMode)) {
      provider.beginTransaction();
    }
  }

  static void commitTransaction(DriverBase provider, boolean ddl, int transactionMode, ConnectionLog log) throws Exception {
    if (inTransaction(provider, ddl, transactionMode)) {
      provider.commit();
    }
  }

  static void rollbackTransaction(DriverBase provider, boolean ddl, int transactionMode, ConnectionLog log, Exception cause) throws Exception {
    if (inTransaction(provider, ddl, transactionMode)) {
      if (log != null) {
        // The cause is logged before the rollback, so it is kept even if the rollback throws.
        log.log(2, "INSERT", "Rolling back: " + PlatformUtil.toText(cause));
      }
      provider.rollback();
    }
  }

  static void restoreAutoCommit(DriverBase provider, boolean autoCommit) throws Exception {
    provider.setAutoCommit(autoCommit);
  }

  /** The column each parameter is written to, in parameter order. */
  static String[] mapColumns(FieldRef[] columns, Integer[] mapping) {
    java.util.List<String> names = new java.util.ArrayList<>();
    for (int i = 0; i < columns.length; i++) {
      // mapping needs a non-null entry for each column, with -1 for no parameter. For example,
      // columns A, B, C with mapping {2, -1, 0} give C, A.
      if (mapping[i] != -1) {
        names.add(columns[mapping[i]].getName());
      }
    }
    return names.toArray(new String[0]);
  }

  static boolean tableExists(TableCatalog catalog, TableRef table) throws Exception {
    // With null types any table type counts; one match or more means the table exists.
    return catalog.findTables(table.getCatalog(), table.getSchema(), table.getName(), null).length > 0;
  }

  static void dropTable(DriverBase provider, TableRef table) throws Exception {
    run(provider, "DROP TABLE " + provider.getSqlTableName(table));
  }

  static void truncateTable(DriverBase provider, TableRef table) throws Exception {
    // DELETE empties the rows but leaves the table and its columns in place.
    run(provider, "DELETE FROM " + provider.getSqlTableName(table));
  }

  static void renameTable(DriverBase provider, TableRef table, TableRef newName) throws Exception {
    // Only the name part of newName is written; its catalog and schema are not used.
    run(provider, "ALTER TABLE " + provider.getSqlTableName(table) + " RENAME TO " + provider.quoteIdentifier(newName.getName()));
  }

  /** The rows of from into to, through the provider's merge (rows of the same key replaced). */
  static void copyRows(DriverBase provider, TableRef from, TableRef to) throws Exception {
    provider.mergeTempTable(from, to, null);
  }

  private static void run(DriverBase provider, String sql) throws Exception {
    // Drop, empty and rename all run their text through this one call.
    provider.execute(new Response(StatementText.of(sql), 1), null, 0);
  }
}
