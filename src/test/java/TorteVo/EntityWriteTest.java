/*
 * Writes to the stub server's SalesOrder entity through JDBC and reads the results back with
 * SELECTs. One insert posts detail lines collected in a #TEMP table and returns generated keys.
 * The other tests cover updates by key and by filter, a delete, and the errors for rejected
 * values, read-only connections and bad credentials. One server is started before all tests and
 * stopped after them. Each test works on different records.
 */
package TorteVo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.*;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubserver.StubServer;

/** INSERT, UPDATE and DELETE on the stand-in server's entities, through DriverManager. */
class EntityWriteTest {
  static StubServer server;

  @BeforeAll
  static void start() throws Exception {
    server = StubServer.start(0, Path.of("stubs/data.json"));
  }

  @AfterAll
  static void stop() {
    server.stop();
  }

  /**
   * more is appended after Password=pw, so a later Password in it overrides the earlier one; the
   * bad-credentials check relies on this.
   */
  static Connection connect(String more) throws SQLException {
    return DriverManager.getConnection("jdbc:acumatica:Url=" + server.url() + ";User=admin;Password=pw;Company=Demo" + more);
  }

  /** The first column of the rows of a query with one parameter. */
  static List<String> column(Connection c, String sql, String param) throws SQLException {
    // Only the first column is collected, each value as a string, so a NULL comes back as a null
    // entry.
    PreparedStatement s = c.prepareStatement(sql);
    s.setString(1, param);
    ResultSet rs = s.executeQuery();
    List<String> values = new ArrayList<>();
    while (rs.next()) {
      values.add(rs.getString(1));
    }
    return values;
  }

  @Test
  void insertMakesAnOrderWithItsLinesAndGivesItsKeys() throws Exception {
    try (Connection c = connect("")) {
      // The lines go into the SalesOrder_Details#TEMP table first, and each insert there reports
      // one row.
      PreparedStatement lines = c.prepareStatement("INSERT INTO SalesOrder_Details#TEMP (InventoryID, OrderQty) VALUES (?, ?)");
      for (Object[] l : new Object[][] { { "FLOUR25", 2 }, { "SALT1", 3 } }) {
        lines.setString(1, (String) l[0]);
        lines.setInt(2, (Integer) l[1]);
        assertEquals(1, lines.executeUpdate());
      }
      PreparedStatement s = c.prepareStatement("INSERT INTO SalesOrder (OrderType, CustomerID, Description, LinkedDetails) VALUES (?, ?, ?, ?)",
          Statement.RETURN_GENERATED_KEYS);
      s.setString(1, "SO");
      s.setString(2, "C012");
      s.setString(3, "two lines");
      // LinkedDetails names the temp table, so its two lines are sent with the order as its
      // details.
      s.setString(4, "SalesOrder_Details#TEMP");
      assertEquals(1, s.executeUpdate());
      ResultSet keys = s.getGeneratedKeys();
      assertTrue(keys.next());
      // RETURN_GENERATED_KEYS makes the new record's Id and OrderNbr available. Both are then
      // checked against a fresh SELECT by Id.
      String id = keys.getString("Id");
      assertEquals(List.of(keys.getString("OrderNbr")), column(c, "SELECT OrderNbr FROM SalesOrder WHERE Id = ?", id));
      assertEquals(List.of("two lines"), column(c, "SELECT Description FROM SalesOrder WHERE Id = ?", id));
      // Date was given no value: the server's empty field reads as NULL
      assertEquals(java.util.Arrays.asList((String) null), column(c, "SELECT Date FROM SalesOrder WHERE Id = ?", id));
      // The lines are found by a ParentGUID equal to the order's Id, and come back in the order
      // they were inserted.
      assertEquals(List.of("FLOUR25", "SALT1"), column(c, "SELECT InventoryID FROM SalesOrder_Details WHERE ParentGUID = ?", id));
    }
  }

  @Test
  void updateByIdAndByAConditionCountsAndChangesTheRecords() throws Exception {
    try (Connection c = connect("")) {
      PreparedStatement s = c.prepareStatement("UPDATE SalesOrder SET Description = ? WHERE Id = ?");
      s.setString(1, "by id");
      s.setString(2, "9d2f4b6a-0003-4a3f-9c33-000000000001");
      assertEquals(1, s.executeUpdate());
      assertEquals(List.of("by id"), column(c, "SELECT Description FROM SalesOrder WHERE Id = ?", "9d2f4b6a-0003-4a3f-9c33-000000000001"));
      s = c.prepareStatement("UPDATE SalesOrder SET Description = ? WHERE CustomerID = ?");
      s.setString(1, "by customer");
      s.setString(2, "C006");
      // Two orders belong to C006, so the filtered update changes and counts both.
      assertEquals(2, s.executeUpdate());
      assertEquals(List.of("by customer", "by customer"), column(c, "SELECT Description FROM SalesOrder WHERE CustomerID = ?", "C006"));
      // The server keeps NoteID as the record's id, so the sent value does not come back.
      s = c.prepareStatement("UPDATE SalesOrder SET NoteID = ? WHERE Id = ?");
      s.setString(1, "0b1e5c2a-0001-4c1d-9a11-00000000000f");
      s.setString(2, "9d2f4b6a-0003-4a3f-9c33-000000000001");
      // The error lists the columns whose sent values did not stick.
      assertEquals("The columns 'NoteID' have not been updated", assertThrows(SQLException.class, s::executeUpdate).getMessage());
    }
  }

  @Test
  void deleteRemovesTheRecord() throws Exception {
    try (Connection c = connect("")) {
      PreparedStatement s = c.prepareStatement("DELETE FROM SalesOrder WHERE CustomerID = ?");
      s.setString(1, "C010");
      // C010 has one order, and afterwards the same filter returns none.
      assertEquals(1, s.executeUpdate());
      assertEquals(List.of(), column(c, "SELECT OrderNbr FROM SalesOrder WHERE CustomerID = ?", "C010"));
    }
  }

  @Test
  void refusedFieldsAndReadonlyAreErrors() throws Exception {
    try (Connection c = connect("")) {
      PreparedStatement s = c.prepareStatement("INSERT INTO SalesOrder (OrderType, CustomerID) VALUES ('SO', ?)");
      s.setString(1, "NOSUCH");
      SQLException e = assertThrows(SQLException.class, s::executeUpdate);
      // The server's message starts the error, and the chained next exception prefixes it with the
      // field name.
      assertTrue(e.getMessage().startsWith("'CustomerID' cannot be found in the system."), e.getMessage());
      assertEquals("CustomerID: 'CustomerID' cannot be found in the system.", e.getNextException().getMessage());
    }
    try (Connection c = connect(";Readonly=yes")) {
      // Readonly=yes is reported both by the connection and by its metadata.
      assertTrue(c.isReadOnly() && c.getMetaData().isReadOnly());
      for (String sql : new String[] { "INSERT INTO SalesOrder (CustomerID) VALUES ('C001')", "UPDATE SalesOrder SET Description = 'x'",
          "DELETE FROM SalesOrder WHERE CustomerID = 'C001'",
          "EXEC ExecuteAction TopLevelEntity='SalesOrder', ActionName='PutOnHold', EntityRecord='{\"OrderType\":{\"value\":\"SO\"},\"OrderNbr\":{\"value\":\"000008\"}}'" }) {
        // Each write form, including an EXEC of an entity action, is refused with a read-only
        // message.
        assertTrue(assertThrows(SQLException.class, () -> c.createStatement().execute(sql)).getMessage().contains("read-only"), sql);
      }
      // Order 000008 is still Open, so the refused PutOnHold action was never run.
      assertEquals(List.of("Open"), column(c, "SELECT Status FROM SalesOrder WHERE OrderNbr = ?", "000008"));
    }
    // ConnectOnOpen=1 logs in during connect, so the wrong password fails getConnection itself
    // with the server's message.
    assertEquals("Invalid credentials. Please try again.", assertThrows(SQLException.class, () -> connect(";ConnectOnOpen=1;Password=no")).getMessage());
  }
}
