package TorteVo;

/** The SQL text of a statement that a provider runs. */
public class JsonEncoder {
  private final String sql;

  public JsonEncoder(String sql, Object parameters, StatementType type) {
    this.sql = sql;
  }

  public JsonEncoder(BaseStatement statement) {
    this(statement.getQuery(), null, StatementType.UNKNOWN);
  }

  public static JsonEncoder of(String sql) {
    return new JsonEncoder(sql, null, StatementType.UNKNOWN);
  }

  public String getSql() {
    return sql;
  }
}
