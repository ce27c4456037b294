/*
 * Checks SELECT, COUNT, GROUP BY and key lookups in the driver's default schema against a
 * StubServer that is started once for the class. connect() gives each connection its own log under
 * one temp directory, and requests(sql) cuts out the HTTP requests logged for one statement, so
 * tests check what was sent to the server as well as what came back. rows() turns a result into
 * pipe-joined strings and filter() applies a predicate to them, so a pushed-down query can be
 * compared with the same condition evaluated over all rows. Further tests cover child collections,
 * the files view, inquiries, paging with column chunks, errors and closed connections.
 */
package TorteVo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubserver.StubServer;

/** SELECT on the stand-in server's entities, child collections and inquiries, through DriverManager. */
class RestSelectTest {
  /**
   * Id of order 000001, used both as an Id filter and as the ParentGUID of its lines.
   */
  static final String SO1 = "9d2f4b6a-0003-4a3f-9c33-000000000001";
  static StubServer server;
  static Path dir;
  static Path log;

  @BeforeAll
  static void start() throws Exception {
    server = StubServer.start(0, Path.of("stubs/data.json"));
    dir = Files.createTempDirectory("rest");
  }

  @AfterAll
  static void stop() {
    server.stop();
  }

  static Connection connect(String more) throws SQLException {
    // nanoTime keeps each log name distinct, and the static log always names the file of the
    // connection opened last.
    log = dir.resolve("driver" + System.nanoTime());
    return DriverManager.getConnection("jdbc:acumatica:Url=" + server.url() + ";User=admin;Password=pw;Company=Demo;Logfile=" + log
        + ";Verbosity=3;" + more);
  }

  /** The rows as "a|b|c" texts. */
  static List<String> rows(Connection c, String sql) throws SQLException {
    List<String> out = new ArrayList<>();
    try (ResultSet rs = c.createStatement().executeQuery(sql)) {
      while (rs.next()) {
        StringBuilder b = new StringBuilder();
        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
          // getObject values are printed by string conversion, so a null shows as null and a
          // double as, e.g., 10.0.
          b.append(i > 1 ? "|" : "").append(rs.getObject(i));
        }
        out.add(b.toString());
      }
    }
    return out;
  }

  /** The requests logged since the statement that starts with sql. */
  static String requests(String sql) throws Exception {
    String all = Files.readString(Path.of(log + ".log"));
    // Starts from the last time this statement was logged; the +20 moves past the 17-character
    // marker into the sql, so the search below finds the next statement's marker and not this one.
    String after = all.substring(all.lastIndexOf("Executing query: " + sql) + 20);
    // Stops at the next statement's marker, or at the end of the log if no statement followed.
    return after.substring(0, after.contains("Executing query:") ? after.indexOf("Executing query:") : after.length());
  }

  static List<String> filter(List<String> rows, Predicate<String[]> p) {
    List<String> out = new ArrayList<>();
    for (String r : rows) {
      // The predicate gets the columns indexed from 0, e.g. r[1] is the second column selected.
      if (p.test(r.split("\\|"))) {
        out.add(r);
      }
    }
    return out;
  }

  @Test
  void selectPushesWhatTheServerFiltersAndFiltersTheRestLocally() throws Exception {
    try (Connection c = connect("")) {
      List<String> all = rows(c, "SELECT OrderNbr, Status, OrderTotal, Description FROM SalesOrder ORDER BY OrderNbr");
      // The full, unfiltered list is the reference the filtered queries below are compared with.
      assertEquals(20, all.size());
      String sql = "SELECT OrderNbr, Status, OrderTotal, Description FROM SalesOrder WHERE Status = 'Open' AND OrderTotal > 100 ORDER BY OrderNbr";
      List<String> pushed = rows(c, sql);
      assertEquals(filter(all, r -> r[1].equals("Open") && Double.parseDouble(r[2]) > 100), pushed);
      assertFalse(pushed.isEmpty());
      // An AND of an equality and a comparison is sent whole, URL-encoded, as $filter, with the
      // number sent as 100M.
      assertTrue(requests(sql).contains("$filter=%28Status+eq+%27Open%27+and+OrderTotal+gt+100M%29"), requests(sql));

      sql = "SELECT OrderNbr, Status, OrderTotal, Description FROM SalesOrder WHERE Status = 'Canceled' OR Description LIKE '%FLOUR%' ORDER BY OrderNbr";
      List<String> local = rows(c, sql);
      assertEquals(filter(all, r -> r[1].equals("Canceled") || r[3].toLowerCase().contains("flour")), local);
      assertTrue(local.size() > 1);
      // An OR that contains LIKE sends no $filter; rows are filtered locally and still match the
      // reference.
      assertFalse(requests(sql).contains("$filter"), requests(sql));
      // Swaps in the condition NOT (Status = 'Open') and expects every row that is not Open.
      assertEquals(filter(all, r -> !r[1].equals("Open")), rows(c, sql.replaceFirst("WHERE .* ORDER", "WHERE NOT (Status = 'Open') ORDER")));

      sql = "SELECT OrderType, OrderNbr FROM SalesOrder WHERE Id = '" + SO1 + "'";
      assertEquals(List.of("SO|000001"), rows(c, sql));
      // An Id equality makes the driver request the record by Id in the path instead of filtering.
      assertTrue(requests(sql).contains("/SalesOrder/" + SO1 + "?"), requests(sql));
      sql = "SELECT OrderNbr FROM SalesOrder WHERE OrderType = 'SO' AND OrderNbr = '000002'";
      assertEquals(List.of("000002"), rows(c, sql));
      // Equalities on both entity keys put the key values in the path, order type first and then
      // number.
      assertTrue(requests(sql).contains("/SalesOrder/SO/000002?"), requests(sql));
      // A later Id equality addresses the record; the earlier keys are checked locally.
      assertEquals(List.of(), rows(c, sql + " AND Id = '" + SO1 + "'"));
      // A negative value with three decimals goes to the server rounded down, so a limit of 0 is still read.
      assertEquals(List.of("C007"), rows(c, "SELECT CustomerID FROM Customer WHERE CreditLimit > -0.001 AND CreditLimit < 1"));
    }
  }

  @Test
  void countWithWhereCountsWhatTheServerFiltered() throws Exception {
    try (Connection c = connect("")) {
      String sql = "SELECT COUNT(*) AS n FROM SalesOrder WHERE Status = 'Open'";
      // The count must equal the number of rows the same filter returns, and the filter is still
      // sent to the server.
      assertEquals(List.of(String.valueOf(rows(c, "SELECT OrderNbr FROM SalesOrder WHERE Status = 'Open'").size())), rows(c, sql));
      assertTrue(requests(sql).contains("$filter=Status+eq+%27Open%27"), requests(sql));
      // COUNT also works over a child view; 7 lines carry FLOUR25.
      assertEquals(List.of("7"), rows(c, "SELECT COUNT(*) FROM SalesOrder_Details WHERE InventoryID = 'FLOUR25'"));
    }
  }

  @Test
  void groupBySumGivesOneRowPerGroupUncutByMaxRows() throws Exception {
    try (Connection c = connect("")) {
      Statement s = c.createStatement();
      // A limit of 2 rows would cut a plain result, but all five groups must come back.
      s.setMaxRows(2);
      List<String> out = new ArrayList<>();
      try (ResultSet rs = s.executeQuery("SELECT Status, COUNT(*) AS n, SUM(OrderTotal) AS total FROM SalesOrder GROUP BY Status ORDER BY Status")) {
        while (rs.next()) {
          out.add(rs.getString("Status") + "|" + rs.getInt("n") + "|" + rs.getBigDecimal("total"));
        }
      }
      // Groups are sorted by Status and the totals keep their decimals, e.g. Open has 10 orders
      // summing to 3712.03.
      assertEquals(List.of("Canceled|2|826.75", "Completed|3|2061.7", "Invoiced|2|310.94", "On Hold|3|195.5", "Open|10|3712.03"), out);
      assertEquals(List.of("10|Open"), rows(c, "SELECT COUNT(*) AS n, Status FROM SalesOrder GROUP BY Status ORDER BY n DESC LIMIT 1"));
      // A selected column that is neither grouped nor aggregated is rejected, and the message
      // names that column.
      SQLException e = assertThrows(SQLException.class, () -> rows(c, "SELECT Status, CustomerID, COUNT(*) FROM SalesOrder GROUP BY Status"));
      assertTrue(e.getMessage().contains("'CustomerID'"), e.getMessage());
    }
  }

  @Test
  void keyThatMatchesNothingGivesNoRowsUnlessThrowsKeyNotFound() throws Exception {
    try (Connection c = connect("")) {
      assertEquals(List.of(), rows(c, "SELECT * FROM Customer WHERE CustomerID = 'C999'"));
      assertEquals(List.of(), rows(c, "SELECT * FROM SalesOrder_Details WHERE ParentGUID = '9d2f4b6a-0003-4a3f-9c33-000000000999'"));
      // A delete that matches nothing reports 0 rows and does not fail.
      assertEquals(0, c.createStatement().executeUpdate("DELETE FROM Customer WHERE CustomerID = 'C999'"));
    }
    try (Connection c = connect("ThrowsKeyNotFound=true")) {
      for (String sql : new String[] { "SELECT * FROM Customer WHERE CustomerID = 'C999'", "DELETE FROM Customer WHERE CustomerID = 'C999'" }) {
        // With ThrowsKeyNotFound, the SELECT and the DELETE of a missing key both fail with the
        // same message.
        assertEquals("No entity satisfies the condition.", assertThrows(SQLException.class, () -> c.createStatement().execute(sql)).getMessage());
      }
    }
  }

  @Test
  void maxRowsIsTheStatementsDefault() throws Exception {
    try (Connection c = connect("MaxRows=3")) {
      // MaxRows in the URL sets the limit for each new statement, so only 3 of the 20 orders come
      // back.
      assertEquals(3, rows(c, "SELECT OrderNbr FROM SalesOrder").size());
    }
  }

  @Test
  void failuresAndClosedConnectionsAreSqlExceptions() throws Exception {
    Connection c = connect("");
    assertEquals("The column 'NoSuchCol' does not exist in the table 'Customer'.",
        assertThrows(SQLException.class, () -> rows(c, "SELECT CustomerID, NoSuchCol FROM Customer")).getMessage());
    // The parser does not accept DISTINCT here and reports the token it found.
    assertTrue(assertThrows(SQLException.class, () -> rows(c, "SELECT DISTINCT Status FROM SalesOrder")).getMessage().startsWith("Expected column name but found 'DISTINCT'."));
    java.sql.Statement s = c.createStatement();
    // The statement was created before close, so using it afterwards must fail with SQLState
    // 08003, connection does not exist.
    c.close();
    assertEquals("08003", assertThrows(SQLException.class, () -> s.executeQuery("SELECT CustomerID FROM Customer")).getSQLState());
  }

  @Test
  void childCollectionGivesTheParentsLines() throws Exception {
    try (Connection c = connect("")) {
      String sql = "SELECT ParentOrderNbr, RowNumber, InventoryID, OrderQty FROM SalesOrder_Details WHERE ParentGUID = '" + SO1 + "'";
      // Lines come back in row order, with quantities as doubles.
      assertEquals(List.of("000001|1|FLOUR25|10.0", "000001|2|YEAST1|2.0"), rows(c, sql));
      // A ParentGUID filter loads the parent by its Id with Details expanded.
      assertTrue(requests(sql).contains("/SalesOrder/" + SO1 + "?") && requests(sql).contains("$expand=Details"), requests(sql));
      // Without a ParentGUID the view still answers, here with the two lines that carry YEAST1.
      assertEquals(2, rows(c, "SELECT ParentOrderNbr FROM SalesOrder_Details WHERE InventoryID = 'YEAST1'").size());
      // The view has the columns it lists, no Id.
      ResultSetMetaData md = c.createStatement().executeQuery("SELECT * FROM SalesOrder_Details WHERE ParentGUID = '" + SO1 + "'").getMetaData();
      List<String> names = new ArrayList<>();
      for (int i = 1; i <= md.getColumnCount(); i++) {
        names.add(md.getColumnName(i));
      }
      // The columns of SELECT * must match, in order, the columns sys_tablecolumns lists for the
      // view.
      assertEquals(rows(c, "SELECT ColumnName FROM sys_tablecolumns WHERE TableName = 'SalesOrder_Details'"), names);
    }
  }

  @Test
  void filesViewGivesTheParentsIdAsParentGUID() throws Exception {
    try (Connection c = connect("")) {
      // Only the order that has a file yields a row, and its ParentGUID is that order's Id.
      assertEquals(List.of(SO1 + "|f11e0000-0000-4000-8000-000000000001|quote.txt"),
          rows(c, "SELECT ParentGUID, id, filename FROM SalesOrder_files"), "an order without files gives no row");
    }
  }

  @Test
  void inquiryPutsItsKeyAndNeedsIt() throws Exception {
    try (Connection c = connect("InquiryTables=InventorySummaryInquiry")) {
      String sql = "SELECT WarehouseID, QtyOnHand, QtyAvailable FROM InventorySummaryInquiry_Results WHERE ParentInventoryID = 'FLOUR25'";
      // The parent key picks the inventory item, and one row comes back per warehouse.
      assertEquals(List.of("MAIN|400.0|335.0", "EAST|120.0|95.0"), rows(c, sql));
      // The inquiry is run with a PUT request, not a GET.
      assertTrue(requests(sql).contains("PUT "), requests(sql));
      SQLException e = assertThrows(SQLException.class, () -> rows(c, "SELECT * FROM InventorySummaryInquiry_Results WHERE WarehouseID = 'MAIN'"));
      // Without ParentInventoryID in the WHERE clause the query fails instead of returning rows.
      assertEquals("The query requires ParentInventoryID in the where clause.", e.getMessage());
    }
  }

  @Test
  void pagesAndColumnChunksComeBackWhole() throws Exception {
    // Pages of 3 and URLs capped at 30 characters force several pages and split the columns over
    // more than one request.
    try (Connection c = connect("Pagesize=3;MaxUrlLength=30")) {
      String sql = "SELECT InventoryID, Description, ItemClass, BasePrice FROM StockItem";
      List<String> items = rows(c, sql);
      // 8 items in pages of 3 take three pages, the last one at $skip=6, and every item must be
      // complete, with no column left null.
      assertEquals(8, items.size());
      assertEquals(8, items.stream().distinct().count());
      assertTrue(items.stream().allMatch(r -> !r.contains("null")), items.toString());
      assertTrue(requests(sql).contains("$skip=6"), requests(sql));
      // At least six GET requests show that the columns were fetched in chunks on top of the three
      // pages.
      assertTrue(requests(sql).split("GET ").length > 6, requests(sql));
      assertEquals(20, rows(c, "SELECT OrderNbr FROM SalesOrder").size());
      // IncludeArchived = true adds 2 archived orders to the 20 that are read by default.
      assertEquals(22, rows(c, "SELECT OrderNbr FROM SalesOrder WHERE IncludeArchived = true").size());
    }
  }
}
