package TorteVo;

/** Makes a result of a statement's rows. */
public interface CursorResolver {
  /**
   * Gives the statement's result paired with the table it read; any failure is thrown.
   */
  ResolvedResult resolve(QueryResult result, TableRef table, ResultOptions options) throws Exception;
}
