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

  static Connection connect(String more) throws SQLException {
    return DriverManager.getConnection("jdbc:acumatica:Url=" + server.url() + ";User=admin;Password=pw;Company=Demo" + more);
  }

  /** The first column of the rows of a query with one parameter. */
  static List<String> column(Connection c, String sql, String param) throws SQLException {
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
  void refusedFieldsAndReadonlyAreErrors() throws Exception {
    try (Connection c = connect("")) {
      PreparedStatement s = c.prepareStatement("INSERT INTO SalesOrder (OrderType, CustomerID) VALUES ('SO', ?)");
      s.setString(1, "NOSUCH");
      SQLException e = assertThrows(SQLException.class, s::executeUpdate);
      assertTrue(e.getMessage().startsWith("'CustomerID' cannot be found in the system."), e.getMessage());
      assertEquals("CustomerID: 'CustomerID' cannot be found in the system.", e.getNextException().getMessage());
    }
    try (Connection c = connect(";Readonly=true")) {
      for (String sql : new String[] { "INSERT INTO SalesOrder (CustomerID) VALUES ('C001')", "UPDATE SalesOrder SET Description = 'x'",
          "DELETE FROM SalesOrder WHERE CustomerID = 'C001'" }) {
        assertTrue(assertThrows(SQLException.class, () -> c.createStatement().executeUpdate(sql)).getMessage().contains("read-only"), sql);
      }
    }
  }
}
