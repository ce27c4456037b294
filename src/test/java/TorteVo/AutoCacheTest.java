/*
 * Runs the driver against a StubServer with AutoCache or Offline set, then checks what lands in an
 * H2 file used as the cache and what is answered from it. Each test starts its own server on a
 * free port and gets its own temp cache path, so the cache file starts empty. AutoCache
 * connections fill the cache as a side effect of their reads. Later Offline connections, or a
 * direct H2 connection, read it back.
 */
package TorteVo;

import static TorteVo.RestSelectTest.rows;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import org.junit.jupiter.api.Test;
import stubserver.StubServer;

/** AutoCache and Offline through DriverManager, with an H2 file database as the cache. */
class AutoCacheTest {
  /**
   * Builds the driver URL with the cache settings. The H2 URL is quoted because it is a value
   * inside the semicolon-separated string. more is appended last, to add AutoCache, Offline or
   * CacheTolerance.
   */
  private static Connection connect(StubServer server, Path cache, String more) throws SQLException {
    return DriverManager.getConnection("jdbc:acumatica:Url=" + server.url() + ";User=admin;Password=pw;Company=Demo;CacheDriver=org.h2.Driver;"
        + "CacheConnection='jdbc:h2:" + cache + "';" + more);
  }

  @Test
  void autoCacheWritesTheRowsReadIntoTheCacheTable() throws Exception {
    StubServer server = StubServer.start(0, Path.of("stubs/data.json"));
    Path cache = Files.createTempDirectory("cache").resolve("db");
    try (Connection c = connect(server, cache, "AutoCache=true")) {
      // rows, from RestSelectTest, gives one string per row with the columns joined by a bar.
      // Reading all 12 customers is what fills the cache table.
      assertEquals(12, rows(c, "SELECT * FROM Customer").size());
    } finally {
      server.stop();
    }
    // The server is already stopped here, so these rows can only come from the cache file. The
    // quoted names show that the cache keeps the entity's mixed-case table and column names.
    try (Connection h2 = DriverManager.getConnection("jdbc:h2:" + cache)) {
      assertEquals(List.of("C003|O'Brien Foods|20000.0"), rows(h2, "SELECT \"CustomerID\", \"CustomerName\", \"CreditLimit\" FROM \"Customer\" WHERE \"CustomerID\" = 'C003'"));
      assertEquals(List.of("12"), rows(h2, "SELECT COUNT(*) FROM \"Customer\""));
    }
  }

  @Test
  void offlineAnswersFromTheCacheWithTheServerStoppedAndRefusesWrites() throws Exception {
    StubServer server = StubServer.start(0, Path.of("stubs/data.json"));
    Path cache = Files.createTempDirectory("cache").resolve("db");
    try (Connection c = connect(server, cache, "AutoCache=true")) {
      rows(c, "SELECT * FROM Customer");
    }
    // Stopping the server first proves that the Offline connection below never reaches it.
    server.stop();
    try (Connection c = connect(server, cache, "Offline=true")) {
      // The filter and sort run against the cached rows: five names have a CreditLimit above 5000.
      // O'Brien Foods shows that the apostrophe survived the round trip.
      assertEquals(List.of("Foxtrot Farms", "Hotel Harbor", "India Inn", "Kilo Kitchens", "O'Brien Foods"),
          rows(c, "SELECT CustomerName FROM Customer WHERE CreditLimit > 5000 ORDER BY CustomerName"));
      SQLException refused = assertThrows(SQLException.class, () -> c.createStatement().executeUpdate("INSERT INTO Customer (CustomerID) VALUES ('C099')"));
      assertTrue(refused.getMessage().contains("offline"), refused.getMessage());
      // StockItem was never read while AutoCache was on, so no cache table exists for it and the
      // error names it.
      SQLException missing = assertThrows(SQLException.class, () -> rows(c, "SELECT * FROM StockItem"));
      assertTrue(missing.getMessage().contains("StockItem"), missing.getMessage());
    }
  }

  @Test
  void cacheToleranceAnswersFromTheCacheWhileTheCopyIsFresh() throws Exception {
    StubServer server = StubServer.start(0, Path.of("stubs/data.json"));
    Path cache = Files.createTempDirectory("cache").resolve("db");
    String name = "SELECT CustomerName FROM Customer WHERE CustomerID = 'C001'";
    // Both connections share one cache file and differ only in CacheTolerance.
    try (Connection fresh = connect(server, cache, "AutoCache=true;CacheTolerance=600");
        Connection stale = connect(server, cache, "AutoCache=true;CacheTolerance=0")) {
      rows(fresh, "SELECT * FROM Customer");
      rows(stale, "SELECT * FROM Customer");
      // The write goes to the server; the fresh copy still answers, the stale one is read again.
      assertEquals(1, fresh.createStatement().executeUpdate("UPDATE Customer SET CustomerName = 'Alpha Bakes' WHERE CustomerID = 'C001'"));
      // The fresh connection still returns the name cached before the update, while a tolerance of
      // 0 makes the stale one read the server again.
      assertEquals(List.of("Alpha Bakery"), rows(fresh, name));
      assertEquals(List.of("Alpha Bakes"), rows(stale, name));
    } finally {
      server.stop();
    }
  }
}
