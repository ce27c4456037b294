package TorteVo;

/** What SQL a provider writes and how it runs it. */
public interface Dialect {
  String getSqlTableName(TableRef table);

  String quoteIdentifier(String name);

  /**
   * Makes a statement ready to run; execute takes the result of this.
   */
  PreparedQuery prepare(Response request) throws Exception;

  QueryResult execute(PreparedQuery query, ExecutionOptions options, int maxRows) throws Exception;

  String toSql(BaseStatement statement) throws Exception;
}
