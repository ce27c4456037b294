package TorteVo;

/** A statement's result with the table it was read from. */
public class ResolvedResult {
  public final QueryResult result;
  public final TableRef table;

  public ResolvedResult(QueryResult result, TableRef table) {
    // Both are kept as given; the fields are final.
    this.result = result;
    this.table = table;
  }
}
