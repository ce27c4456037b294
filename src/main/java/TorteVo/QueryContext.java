package TorteVo;

import java.util.HashMap;
import java.util.Map;

/** A statement handed to an evaluator, with the connection it runs on and the properties the evaluation leaves. */
public class QueryContext {
  private final ConnectionInfo connection;
  private final BaseStatement statement;
  /**
   * Starts empty and stays mutable; HashMap allows null keys and values among the evaluation's
   * properties.
   */
  private final Map<String, Object> properties = new HashMap<>();

  /**
   * connection and statement are fixed; only the properties change afterwards.
   */
  public QueryContext(ConnectionInfo connection, BaseStatement statement) {
    this.connection = connection;
    this.statement = statement;
  }

  public ConnectionInfo getConnection() {
    return connection;
  }

  public BaseStatement getStatement() {
    return statement;
  }

  public Map<String, Object> getProperties() {
    return properties;
  }
}
