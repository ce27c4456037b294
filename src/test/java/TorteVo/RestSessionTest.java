/*
 * Checks the driver's REST session handling and metadata against a StubServer that is started once
 * for the class. Every connect() sets ConnectOnOpen=true, so the login happens inside
 * getConnection and a wrong password fails there. The session test reads the session cookie from
 * the connection info and logs it out directly on the server. It then checks that the driver fails
 * once, logs in again and works, and that sys_disconnect clears the cookie until the next request.
 * The metadata tests read sys_tables, sys_tablecolumns and DatabaseMetaData, including the Tables
 * and Views filters and a model edited to hold a self-referencing array.
 */
package TorteVo;

import static org.junit.jupiter.api.Assertions.*;

import cdata.jdbc.acumatica.AcumaticaConnection;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubserver.StubServer;

/** The REST session and metadata through DriverManager against the stand-in server started in-process. */
class RestSessionTest {
  static StubServer server;

  @BeforeAll
  static void start() throws Exception {
    server = StubServer.start(0, Path.of("stubs/data.json"));
  }

  @AfterAll
  static void stop() {
    server.stop();
  }

  static Connection connect(String password) throws SQLException {
    // Company is always Demo; only the password varies between calls.
    return DriverManager.getConnection("jdbc:acumatica:Url=" + server.url() + ";User=admin;Password=" + password + ";Company=Demo;ConnectOnOpen=true");
  }

  /**
   * Keys each row by column name in a HashMap, so column order is lost, and every value is read
   * with getString.
   */
  static List<Map<String, String>> rows(Statement st, String sql) throws SQLException {
    List<Map<String, String>> rows = new ArrayList<>();
    try (ResultSet rs = st.executeQuery(sql)) {
      while (rs.next()) {
        Map<String, String> row = new HashMap<>();
        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
          row.put(rs.getMetaData().getColumnName(i), rs.getString(i));
        }
        rows.add(row);
      }
    }
    return rows;
  }

  @Test
  void logsInAndOutAndAgainWhenTheServerDropsTheSession() throws Exception {
    SQLException e = assertThrows(SQLException.class, () -> connect("wrong"));
    assertEquals("Invalid credentials. Please try again.", e.getMessage());
    try (Connection c = connect("pw"); Statement st = c.createStatement()) {
      ConnectionInfo info = c.unwrap(AcumaticaConnection.class).getConnectionInfo();
      // _cookie is where the connection info keeps the session cookie; it changes with each login
      // and is null after a logout.
      String cookie = info.get("_cookie");
      assertTrue(cookie.contains("ASP.NET_SessionId="), cookie);
      rows(st, "SELECT * FROM sys_connect");
      // The server forgets the session: the next request fails, logs in again, and the one after works.
      HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.url() + "entity/auth/logout"))
          .header("Cookie", cookie).POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.discarding());
      // The first request after the logout on the server fails with the server's message, but the
      // driver has already logged in again, as the changed cookie shows.
      e = assertThrows(SQLException.class, () -> rows(st, "SELECT * FROM sys_tables"));
      assertTrue(e.getMessage().contains("You are not logged in"), e.getMessage());
      assertNotEquals(cookie, info.get("_cookie"));
      assertFalse(rows(st, "SELECT * FROM sys_tables").isEmpty());
      // sys_disconnect logs out; the next request logs in again.
      assertEquals("true", rows(st, "SELECT * FROM sys_disconnect").get(0).get("Success"));
      // sys_disconnect has logged out and cleared the cookie.
      assertNull(info.get("_cookie"));
      assertFalse(rows(st, "SELECT * FROM sys_tablecolumns WHERE TableName = 'Customer'").isEmpty());
      // The metadata query logged in again and stored a new cookie.
      assertNotNull(info.get("_cookie"));
    }
  }

  @Test
  void listsEntitiesSortedWithTheirChildViews() throws Exception {
    try (Connection c = connect("pw"); Statement st = c.createStatement()) {
      Map<String, Map<String, String>> byName = new HashMap<>();
      List<String> tables = new ArrayList<>();
      // Rows are keyed by name, and only TABLE rows go into the list, so child views are checked
      // separately.
      for (Map<String, String> r : rows(st, "SELECT * FROM sys_tables")) {
        byName.put(r.get("TableName"), r);
        if (r.get("TableType").equals("TABLE")) {
          tables.add(r.get("TableName"));
        }
      }
      // Entities come back sorted by name, with the inquiry among them.
      assertEquals(List.of("Customer", "InventorySummaryInquiry", "SalesOrder", "StockItem"), tables);
      assertEquals("VIEW", byName.get("SalesOrder_Details").get("TableType"));
      assertEquals("VIEW", byName.get("Customer_MainContact").get("TableType"));
      List<String> names = new ArrayList<>();
      // The % pattern matches both the entity and its child view.
      try (ResultSet rs = c.getMetaData().getTables(null, null, "SalesOrder%", null)) {
        while (rs.next()) {
          names.add(rs.getString("TABLE_NAME"));
        }
      }
      assertTrue(names.containsAll(List.of("SalesOrder", "SalesOrder_Details")), names.toString());
    }
    // Tables and Views restrict the listing to the named entity and view, in that order.
    try (Connection c = DriverManager.getConnection("jdbc:acumatica:Url=" + server.url() + ";User=admin;Password=pw;Tables=SalesOrder;Views=SalesOrder_Details");
        Statement st = c.createStatement()) {
      List<String> names = new ArrayList<>();
      rows(st, "SELECT TableName FROM sys_tables").forEach(r -> names.add(r.get("TableName")));
      assertEquals(List.of("SalesOrder", "SalesOrder_Details"), names);
    }
    // An array whose items are of its own type, under the view's own name, ends the walks of the
    // tables and of the view's columns instead of recursing for ever.
    ObjectNode line = (ObjectNode) server.model().get("SalesOrderDetail").get("fields");
    // Adds to the line entity a field named Details whose array items are the line entity itself;
    // both walks must still end and must list the view and its OrderQty column.
    line.putArray("Details").add("SalesOrderDetail");
    try (Connection c = connect("pw"); Statement st = c.createStatement()) {
      assertTrue(rows(st, "SELECT TableName FROM sys_tables").stream().anyMatch(r -> r.get("TableName").equals("SalesOrder_Details")));
      assertTrue(rows(st, "SELECT ColumnName FROM sys_tablecolumns WHERE TableName = 'SalesOrder_Details'").stream().anyMatch(r -> r.get("ColumnName").equals("OrderQty")));
    } finally {
      // The model is shared by the whole class, so the added field is removed even if an assertion
      // fails.
      line.remove("Details");
    }
  }

  @Test
  void listsColumnsWithTypesAndKeys() throws Exception {
    try (Connection c = connect("pw"); Statement st = c.createStatement()) {
      Map<String, Map<String, String>> cols = new HashMap<>();
      for (Map<String, String> r : rows(st, "SELECT * FROM sys_tablecolumns WHERE TableName = 'SalesOrder'")) {
        cols.put(r.get("ColumnName"), r);
      }
      // Id is marked as the key, while entity keys such as OrderNbr are not.
      assertEquals("true", cols.get("Id").get("IsKey"));
      assertEquals("false", cols.get("OrderNbr").get("IsKey"), "the entity's keys are alternate keys beside Id");
      assertEquals("double", cols.get("OrderTotal").get("SystemDataType"));
      assertEquals("datetime", cols.get("Date").get("SystemDataType"));
      assertEquals("string", cols.get("Status").get("SystemDataType"));
      cols.clear();
      for (Map<String, String> r : rows(st, "SELECT * FROM sys_tablecolumns WHERE TableName = 'SalesOrder_Details'")) {
        cols.put(r.get("ColumnName"), r);
      }
      // In the child view RowNumber is the key, and ParentGUID is read-only.
      assertEquals("true", cols.get("RowNumber").get("IsKey"));
      assertEquals("true", cols.get("ParentGUID").get("IsReadOnly"));
      assertEquals("double", cols.get("OrderQty").get("SystemDataType"));
      assertTrue(cols.containsKey("ParentOrderNbr"));
      try (ResultSet rs = c.getMetaData().getColumns(null, null, "SalesOrder", "OrderTotal")) {
        assertTrue(rs.next());
        // DatabaseMetaData reports the double type as java.sql.Types.DOUBLE.
        assertEquals(java.sql.Types.DOUBLE, rs.getInt("DATA_TYPE"));
      }
    }
  }
}
