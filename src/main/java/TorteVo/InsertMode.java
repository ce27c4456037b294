package TorteVo;

import java.sql.PreparedStatement;

/** How a writer puts rows into a table of a provider's database: through a prepared INSERT, in batches. */
abstract class InsertMode {
  protected final DriverBase provider;
  protected final ConnectionLog logger;
  protected final TempTableHelper tableHelper;
  protected BulkCopy bulkCopy;

  protected InsertMode(DriverBase provider, WriterSettings settings, int mode) {
    this.provider = provider;
    this.logger = provider.getLog();
    this.tableHelper = new TempTableHelper(provider, settings);
  }

  /** Writes the rows: parameter i + 1 of the INSERT takes value i of a row into column mapping[i] (-1: none). */
  public abstract InsertResult insertRows(RowSource rows, TableRef table, FieldRef[] columns, Integer[] mapping, InsertOptions options) throws Exception;

  protected abstract String buildInsertSql(TableRef table, FieldRef[] columns, Integer[] mapping, InsertOptions options) throws Exception;

  /**
   * The SQL comes from the subclass's buildInsertSql.
   */
  protected PreparedStatement prepareInsert(TableRef table, FieldRef[] columns, Integer[] mapping, InsertOptions options) throws Exception {
    return provider.prepare(new Response(StatementText.of(buildInsertSql(table, columns, mapping, options)), 1)).statement;
  }

  /** Binds the mapped values of each row and sends batchSize rows at a time (0: all in one batch). */
  protected InsertResult executeInsert(PreparedStatement statement, RowSource rows, FieldRef[] columns, Integer[] mapping, InsertOptions options) throws Exception {
    InsertResult result = new InsertResult();
    int pending = 0;
    while (rows.next()) {
      java.util.List<Object> values = new java.util.ArrayList<>();
      java.util.List<Integer> types = new java.util.ArrayList<>();
      for (int i = 0; i < columns.length; i++) {
        // Parameters are numbered over mapped columns only. With mapping {0, -1, 2}, values 0 and
        // 2 bind parameters 1 and 2.
        if (mapping[i] != -1) {
          values.add(rows.getValue(i));
          // The value is read at the source position i; its SQL type comes from the mapped target
          // column.
          types.add(columns[mapping[i]].getSqlType());
        }
      }
      addBatch(statement, values.toArray(), types.stream().mapToInt(Integer::intValue).toArray());
      // A batchSize of 0 or less never equals the count, which starts at 1, so every row goes in
      // the final batch.
      if (++pending == options.batchSize) {
        result.rowCount += executeBatch(statement).rowCount;
        pending = 0;
      }
    }
    // Sends the rows left over after the last full batch. With no rows, nothing is executed.
    if (pending > 0) {
      result.rowCount += executeBatch(statement).rowCount;
    }
    return result;
  }

  protected void addBatch(PreparedStatement statement, Object[] values, int[] types) throws Exception {
    for (int i = 0; i < values.length; i++) {
      statement.setObject(i + 1, provider.convertValue(values[i], types[i], 0));
    }
    statement.addBatch();
  }

  protected InsertResult executeBatch(PreparedStatement statement) throws Exception {
    InsertResult result = new InsertResult();
    for (int count : statement.executeBatch()) {
      // A negative count, such as Statement.SUCCESS_NO_INFO, is counted as one row.
      result.rowCount += count >= 0 ? count : 1;
    }
    return result;
  }
}
