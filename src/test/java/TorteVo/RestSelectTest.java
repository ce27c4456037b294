package TorteVo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubserver.StubServer;

/** SELECT on the stand-in server's entities, child collections and inquiries, through DriverManager. */
class RestSelectTest {
  static StubServer server;
  static Path log;

  @BeforeAll
  static void start() throws Exception {
    server = StubServer.start(0, Path.of("stubs/data.json"));
    log = Files.createTempDirectory("rest").resolve("driver");
  }

  @AfterAll
  static void stop() {
    server.stop();
  }

  static Connection connect(String more) throws SQLException {
    return DriverManager.getConnection("jdbc:acumatica:Url=" + server.url() + ";User=admin;Password=pw;Company=Demo;" + more);
  }

  static List<String> rows(Connection c, String sql) throws SQLException {
    List<String> out = new ArrayList<>();
    try (ResultSet rs = c.createStatement().executeQuery(sql)) {
      while (rs.next()) {
        StringBuilder b = new StringBuilder();
        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
          b.append(i > 1 ? "|" : "").append(rs.getObject(i));
        }
        out.add(b.toString());
      }
    }
    return out;
  }

  @Test
  void scratch() throws Exception {
    try (Connection c = connect("Logfile=" + log + ";Verbosity=3")) {
      System.out.println(rows(c, "SELECT OrderNbr, Status, OrderTotal FROM SalesOrder WHERE Status = 'Open' AND OrderTotal > 100 ORDER BY OrderNbr"));
      System.out.println(rows(c, "SELECT OrderNbr, Status, Description FROM SalesOrder WHERE Status = 'Open' OR Description LIKE '%flour%'"));
      System.out.println(rows(c, "SELECT * FROM SalesOrder WHERE Id = '9d2f4b6a-0003-4a3f-9c33-000000000001'"));
      System.out.println(rows(c, "SELECT * FROM SalesOrder_Details WHERE ParentGUID = '9d2f4b6a-0003-4a3f-9c33-000000000001'"));
      System.out.println(rows(c, "SELECT * FROM StockItem"));
    }
    for (Path p : Files.newDirectoryStream(log.getParent())) System.out.println(Files.readString(p));
  }
}
