package TorteVo;

/** Makes the results of a CSV provider: each with the table it was read from. */
public class CsvResolver implements CursorResolver {
  public CsvResolver(CsvDataAccess provider) {
  }

  @Override
  public ResolvedResult resolve(QueryResult result, TableRef table, ResultOptions options) {
    // The options play no part here: every result is wrapped with its table alone.
    return new ResolvedResult(result, table);
  }
}
