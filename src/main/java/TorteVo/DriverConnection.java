/*
 * Opens JDBC connections either through one driver class loaded by name or through DriverManager.
 * forDriver picks the mode once, and open then uses it for every URL.
 */
package TorteVo;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

/** The JDBC driver a provider opens its database with: a class by name, or the one DriverManager finds for the URL. */
public class DriverConnection {
  private final Driver driver;

  private DriverConnection(Driver driver) {
    this.driver = driver;
  }

  public static DriverConnection forDriver(String className) throws Exception {
    if (PlatformUtil.isEmpty(className)) {
      return new DriverConnection(null);
    }
    // Loads and creates the class by reflection, which needs a no-argument constructor. A missing
    // class or a failed constructor is thrown to the caller.
    return new DriverConnection((Driver) Class.forName(className).getDeclaredConstructor().newInstance());
  }

  public Connection open(String url, Map<String, String> properties) throws SQLException {
    Properties info = new Properties();
    info.putAll(properties);
    // With no named driver, DriverManager picks a registered driver that accepts the URL.
    Connection connection = driver == null ? DriverManager.getConnection(url, info) : driver.connect(url, info);
    // Driver.connect returns null when the driver does not handle the URL. DriverManager throws
    // instead, so this branch is reached only with a named driver.
    if (connection == null) {
      throw new SQLException("The driver " + driver.getClass().getName() + " does not take the URL " + url + ".");
    }
    return connection;
  }
}
