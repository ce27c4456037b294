/*
 * Checks system tables and procedures over a JDBC connection to a StubServer loaded from
 * stubs/data.json, started once for the class. It reads key columns from sys_indexes and from
 * DatabaseMetaData.getIndexInfo. It shows that column metadata stays cached until
 * SYS_CLEARMETADATACACHE drops it. It also shows that the licence procedures fail without creating
 * their target folder.
 */
package TorteVo;

import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.node.ObjectNode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.*;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubserver.StubServer;

/** sys_indexes (and getIndexInfo), SYS_CLEARMETADATACACHE and the refused licence procedures against the stand-in server. */
class SystemTableTest {
  static StubServer server;

  @TempDir
  Path location;

  @BeforeAll
  static void start() throws Exception {
    server = StubServer.start(0, Path.of("stubs/data.json"));
  }

  @AfterAll
  static void stop() {
    server.stop();
  }

  Connection connect() throws SQLException {
    return DriverManager.getConnection("jdbc:acumatica:Url=" + server.url() + ";User=admin;Password=pw;Company=Demo;Location=" + location);
  }

  @Test
  void sysIndexesListsTheKeysOfATableOrOfEvery() throws Exception {
    try (Connection c = connect()) {
      ResultSet rs = c.createStatement().executeQuery("SELECT IndexName, ColumnName, IsUnique, IsPrimary FROM sys_indexes WHERE TableName = 'SalesOrder'");
      List<String> rows = new ArrayList<>();
      while (rs.next()) {
        rows.add(rs.getString(1) + " " + rs.getString(2) + " " + rs.getBoolean(3) + " " + rs.getBoolean(4));
      }
      // SalesOrder has a primary key on Id and an alternate key over OrderType and OrderNbr, given
      // as one row per column in that order.
      assertEquals(List.of("PK_SalesOrder Id true true", "AK_SalesOrder OrderType true false", "AK_SalesOrder OrderNbr true false"), rows);
      assertEquals(List.of("Id", "OrderType", "OrderNbr"), ODataTest.column(c.getMetaData().getIndexInfo(null, null, "SalesOrder", false, true), "COLUMN_NAME"));
      // Filtering on IsPrimary without a TableName spans several tables of the model.
      assertTrue(ODataTest.column(c.createStatement().executeQuery("SELECT TableName FROM sys_indexes WHERE IsPrimary = 'true'"), "TableName")
          .containsAll(List.of("Customer", "StockItem", "SalesOrder")));
      SQLException e = assertThrows(SQLException.class, () -> c.createStatement().executeQuery("SELECT * FROM sys_indexes WHERE TableName = 'NoSuchTable'"));
      assertTrue(e.getMessage().contains("NoSuchTable"), e.getMessage());
    }
  }

  @Test
  void clearingTheCacheFetchesTheColumnsAfresh() throws Exception {
    try (Connection c = connect()) {
      assertFalse(ODataTest.column(c.getMetaData().getColumns(null, null, "Customer", null), "COLUMN_NAME").contains("Rating"));
      ((ObjectNode) server.model().get("Customer").get("fields")).put("Rating", "Int");
      assertFalse(ODataTest.column(c.getMetaData().getColumns(null, null, "Customer", null), "COLUMN_NAME").contains("Rating"));
      // Clearing the TableColumns cache for Customer makes the next getColumns fetch the columns
      // again, this time with Rating.
      ResultSet rs = c.createStatement().executeQuery("EXEC SYS_CLEARMETADATACACHE CacheType='TableColumns', Name='Customer'");
      assertTrue(rs.next());
      assertEquals("true", rs.getString("Success"));
      assertTrue(ODataTest.column(c.getMetaData().getColumns(null, null, "Customer", null), "COLUMN_NAME").contains("Rating"));
    }
  }

  @Test
  void theLicenceProceduresAreRefused() throws Exception {
    Path dir = location.resolve("licence-dir");
    try (Connection c = connect()) {
      for (String sql : new String[] {"EXEC SYS_ACTIVATELICENSE ProductKey='x', FileLocation='" + dir + "'",
          "EXEC SYS_INSTALLTRIALLICENSE Name='a', Email='b', FileLocation='" + dir + "'"}) {
        SQLException e = assertThrows(SQLException.class, () -> c.createStatement().executeQuery(sql));
        assertTrue(e.getMessage().startsWith("No license can be installed"), e.getMessage());
      }
    }
    // The refusal leaves FileLocation unused, and the folder was not created.
    assertFalse(Files.exists(dir));
  }
}
