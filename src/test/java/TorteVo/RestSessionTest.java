package TorteVo;

import static org.junit.jupiter.api.Assertions.*;

import cdata.jdbc.acumatica.AcumaticaConnection;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubserver.StubServer;

/** The REST session and metadata against the stand-in server started in-process. */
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
    return DriverManager.getConnection("jdbc:acumatica:Url=" + server.url() + ";User=admin;Password=" + password + ";Company=Demo;ConnectOnOpen=true");
  }

  static List<Map<String, Object>> rows(Connection c, String script, String table) throws Exception {
    Map<String, Object> in = new HashMap<>();
    if (table != null) {
      in.put("TableName", table);
    }
    return ScriptEngine.run(c.unwrap(AcumaticaConnection.class).getConnectionInfo(), script, "GET", in, null).rows;
  }

  @Test
  void scratch() throws Exception {
    try (Connection c = connect("pw")) {
      for (Map<String, Object> r : rows(c, "sys_tables", null)) System.out.println(r.get("TableName") + " " + r.get("TableType"));
      for (Map<String, Object> r : rows(c, "sys_tablecolumns", "SalesOrder")) System.out.println(r.get("ColumnName") + " " + r.get("SystemDataType") + " " + r.get("IsKey"));
      for (Map<String, Object> r : rows(c, "sys_tablecolumns", "SalesOrder_Details")) System.out.println(r.get("ColumnName") + " " + r.get("SystemDataType") + " " + r.get("IsKey"));
      System.out.println(rows(c, "sys_disconnect", null));
    }
    SQLException e = assertThrows(SQLException.class, () -> connect("bad"));
    System.out.println("ERR: " + e.getMessage());
  }
}
