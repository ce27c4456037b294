/*
 * Static helpers for the JDBC entry: they trim connection strings and turn other exceptions into
 * SQLExceptions.
 */
package TorteVo;

import java.sql.SQLException;

/**
 * Helpers of the JDBC driver entry.
 */
public class DriverUtils {
  public static String prepareConnectionString(String connectionString) {
    return connectionString == null ? "" : connectionString.trim();
  }

  public static Object getInitializer(Object connection) {
    return connection;
  }

  public static SQLException toSQLException(Exception e) {
    if (e instanceof SQLException) {
      return (SQLException) e;
    }
    // HY000 is the general-error SQLSTATE. The original exception is kept as the cause.
    return new SQLException(e.getMessage(), "HY000", e);
  }

  public static SQLException unsupported(String message) {
    return new java.sql.SQLFeatureNotSupportedException(message);
  }
}
