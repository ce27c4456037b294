/*
 * Checks the driver's OData and ODataV4 schemas against a StubServer that is started once for the
 * class. Each connect() makes a new temp log at Verbosity 3 and stores its path in the static log,
 * and tests read the requests from the file named log plus .log. The tests cover the set metadata,
 * which filters each version sends to the server, paging, refused writes, and the GETDELETED
 * script, which is run on the OData connection after a delete made through the REST schema.
 */
package TorteVo;

import static org.junit.jupiter.api.Assertions.*;

import cdata.jdbc.acumatica.AcumaticaConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import stubserver.StubServer;

/** The OData and ODataV4 schemas on the stand-in server's OData services, through DriverManager. */
class ODataTest {
  static StubServer server;
  static Path log;

  @BeforeAll
  static void start() throws Exception {
    server = StubServer.start(0, Path.of("stubs/data.json"));
  }

  @AfterAll
  static void stop() {
    server.stop();
  }

  /**
   * Each call replaces the static log, so when two connections are open, log names the file of the
   * one opened last.
   */
  static Connection connect(String schema, String more) throws Exception {
    log = Files.createTempFile("odata", "");
    return DriverManager.getConnection("jdbc:acumatica:Url=" + server.url() + ";User=admin;Password=pw;Company=Demo;Schema=" + schema
        + ";Logfile=" + log + ";Verbosity=3;" + more);
  }

  /**
   * Collects the named column from every remaining row and uses up the result set.
   */
  static List<String> column(ResultSet rs, String name) throws SQLException {
    List<String> out = new ArrayList<>();
    while (rs.next()) {
      out.add(rs.getString(name));
    }
    return out;
  }

  @Test
  void listsTheSetsAsViewsWithTheirColumnsAndKeys() throws Exception {
    try (Connection c = connect("OData", "")) {
      DatabaseMetaData md = c.getMetaData();
      List<String> views = new ArrayList<>();
      // Only VIEW rows are kept; the sets appear as views in the order the metadata lists them.
      for (ResultSet rs = md.getTables(null, null, "%", null); rs.next();) {
        if (rs.getString("TABLE_TYPE").equals("VIEW")) {
          views.add(rs.getString("TABLE_NAME"));
        }
      }
      assertEquals(List.of("Customer", "StockItem", "SalesOrder"), views);
      assertEquals(List.of("CustomerID", "CustomerName", "CustomerClass", "Status", "CreditLimit", "CreatedDate", "NoteID"),
          column(md.getColumns(null, null, "Customer", "%"), "COLUMN_NAME"));
      assertEquals(List.of("DECIMAL"), column(md.getColumns(null, null, "Customer", "CreditLimit"), "TYPE_NAME"));
      // Keys come back in the entity's key order, with OrderType before OrderNbr.
      assertEquals(List.of("OrderType", "OrderNbr"), column(md.getPrimaryKeys(null, null, "SalesOrder"), "COLUMN_NAME"));
    }
  }

  @Test
  void selectSendsEachVersionsLiteralsAndFiltersTheRestLocally() throws Exception {
    // Each pair holds a schema and the literal it must put in the filter: OData sends 5000M and
    // ODataV4 sends plain 5000.
    for (String[] schema : new String[][] {{"OData", "5000M"}, {"ODataV4", "5000"}}) {
      try (Connection c = connect(schema[0], "")) {
        String sql = "SELECT CustomerID, CustomerName FROM Customer WHERE CreditLimit > 5000 ORDER BY CustomerName";
        assertEquals(List.of("C006|Foxtrot Farms", "C008|Hotel Harbor", "C009|India Inn", "C011|Kilo Kitchens", "C003|O'Brien Foods"),
            RestSelectTest.rows(c, sql));
        // The comparison goes to the server as $filter on the Customer set; the trailing & shows
        // that more query options follow it.
        assertTrue(Files.readString(Path.of(log + ".log")).contains("/Customer?$filter=CreditLimit+gt+" + schema[1] + "&"), schema[0]);
        sql = "SELECT CustomerID, CustomerName FROM Customer WHERE CustomerName LIKE '%bistro%' OR Status = 'Inactive' ORDER BY CustomerID";
        assertEquals(List.of("C002|Bravo Bistro", "C007|Golf Grocers"), RestSelectTest.rows(c, sql));
        String requests = Files.readString(Path.of(log + ".log"));
        // Only the log after this statement's text is checked, so the earlier query's $filter does
        // not count.
        assertFalse(requests.substring(requests.indexOf(sql)).contains("$filter"), "the OR is evaluated locally");
      }
    }
  }

  @Test
  @Timeout(20)
  void pagesPastOnePage() throws Exception {
    // 12 customers in pages of 5 need a third request at $skip=10; 12 distinct ids show that no
    // row was lost or repeated.
    try (Connection c = connect("ODataV4", "Pagesize=5")) {
      List<String> ids = RestSelectTest.rows(c, "SELECT CustomerID FROM Customer");
      assertEquals(12, ids.stream().distinct().count());
      assertTrue(Files.readString(Path.of(log + ".log")).contains("$top=5&$skip=10"));
    }
  }

  @Test
  void writesAreRefusedAsReadOnly() throws Exception {
    try (Connection c = connect("OData", "")) {
      SQLException e = assertThrows(SQLException.class,
          () -> c.createStatement().executeUpdate("INSERT INTO Customer (CustomerID, CustomerName) VALUES ('C099', 'Zulu Zoo')"));
      // The insert fails with this message, and the SELECT that follows shows no row was added.
      assertEquals("The table Customer is read-only: its script has no POST block for INSERT.", e.getMessage());
      assertEquals(List.of(), RestSelectTest.rows(c, "SELECT CustomerID FROM Customer WHERE CustomerID = 'C099'"));
    }
  }

  @Test
  void getDeletedGivesTheRecordsRestDeleted() throws Exception {
    // The delete goes through the REST schema, and the ODataV4 connection then reads it back as
    // deleted.
    try (Connection rest = connect("REST", ""); Connection c = connect("ODataV4", "")) {
      assertEquals(1, rest.createStatement().executeUpdate("DELETE FROM StockItem WHERE InventoryID = 'OIL5'"));
      ConnectionInfo info = c.unwrap(AcumaticaConnection.class).getConnectionInfo();
      // Calls ScriptEngine.run directly with the OData connection's info, bypassing SQL, and
      // passes the table name as the only input.
      ScriptResult r = ScriptEngine.run(info, "sys_data", "GETDELETED", Map.of("Table", "StockItem"), null);
      // The deleted record comes back as its OData key path together with its InventoryID.
      assertEquals(List.of(Map.of("Id", "StockItem(InventoryID='OIL5')", "InventoryID", "OIL5")), r.rows);
    }
  }
}
