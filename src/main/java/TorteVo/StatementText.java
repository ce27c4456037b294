package TorteVo;

/** The SQL text of a statement that a provider runs. */
public class StatementText {
  private final String sql;

  /**
   * Only the SQL is kept; parameters and type are accepted and dropped.
   */
  public StatementText(String sql, Object parameters, StatementType type) {
    this.sql = sql;
  }

  public StatementText(BaseStatement statement) {
    // Takes the statement's query text with no parameters.
    this(statement.getQuery(), null, StatementType.UNKNOWN);
  }

  public static StatementText of(String sql) {
    return new StatementText(sql, null, StatementType.UNKNOWN);
  }

  public String getSql() {
    return sql;
  }
}
