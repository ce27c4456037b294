package TorteVo;

import java.util.ArrayList;
import java.util.List;

/** The SQL text being parsed and its '?' parameters, in order. */
public final class ParseContext {
  private final String sql;
  /**
   * Filled in the order the '?' marks appear, so index i is the i-th mark.
   */
  private final List<SqlValue> parameters = new ArrayList<>();

  public ParseContext(String sql) {
    this.sql = sql;
  }

  public String getSql() {
    return sql;
  }

  public List<SqlValue> getParameters() {
    return parameters;
  }
}
