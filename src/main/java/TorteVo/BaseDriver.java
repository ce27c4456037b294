package TorteVo;

import java.sql.SQLException;
import java.util.HashSet;

/**
 * Base of the JDBC driver entry.
 */
public abstract class BaseDriver {
  public BaseDriver() throws SQLException {
  }

  /** Refuses a property name that the driver does not know. */
  protected void validateProperty(HashSet<String> names, String key) throws SQLException {
    // The match is case-sensitive, so key must be spelled exactly as it appears in names.
    if (!names.contains(key)) {
      throw new SQLException("The connection property '" + key + "' is not valid.", "HY000");
    }
  }
}
