package TorteVo;

/** A parsed statement with the SQL text it came from. */
public interface StatementNode {
  /**
   * The SQL text this statement was parsed from.
   */
  String getQuery();
}
