package TorteVo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.*;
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

  static Connection connect(String more) throws SQLException {
    return DriverManager.getConnection("jdbc:acumatica:Url=" + server.url() + ";User=admin;Password=pw;Company=Demo" + more);
  }

  @Test
  void insertGivesTheNewOrderWithItsLines() throws Exception {
    try (Connection c = connect("")) {
      PreparedStatement lines = c.prepareStatement("INSERT INTO SalesOrder_Details#TEMP (InventoryID, OrderQty) VALUES (?, ?)");
      for (Object[] l : new Object[][] { { "FLOUR25", 2 }, { "SALT1", 3 } }) {
        lines.setString(1, (String) l[0]);
        lines.setInt(2, (Integer) l[1]);
        assertEquals(1, lines.executeUpdate());
      }
      PreparedStatement s = c.prepareStatement("INSERT INTO SalesOrder (OrderType, CustomerID, Description, LinkedDetails) VALUES (?, ?, ?, ?)",
          Statement.RETURN_GENERATED_KEYS);
      s.setString(1, "SO");
      s.setString(2, "C002");
      s.setString(3, "two lines");
      s.setString(4, "SalesOrder_Details#TEMP");
      assertEquals(1, s.executeUpdate());
      ResultSet keys = s.getGeneratedKeys();
      assertTrue(keys.next());
      System.out.println(keys.getString("Id") + " " + keys.getString("OrderNbr"));
      assertNotNull(keys.getString("Id"));
    }
  }

  @Test
  void refusedFieldsAndReadonlyAreErrors() throws Exception {
    try (Connection c = connect("")) {
      PreparedStatement s = c.prepareStatement("INSERT INTO SalesOrder (OrderType, CustomerID) VALUES ('SO', ?)");
      s.setString(1, "NOSUCH");
      SQLException e = assertThrows(SQLException.class, s::executeUpdate);
      System.out.println(e.getMessage() + " / " + e.getNextException());
    }
    try (Connection c = connect(";Readonly=true")) {
      SQLException e = assertThrows(SQLException.class, () -> c.createStatement().executeUpdate("DELETE FROM SalesOrder WHERE OrderNbr = '000001'"));
      assertTrue(e.getMessage().contains("read-only"), e.getMessage());
    }
  }
}
