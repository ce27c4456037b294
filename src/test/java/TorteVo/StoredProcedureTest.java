/*
 * Calls the driver's procedures CreateSchema, ExecuteAction, GetAttachment and CreateAttachment
 * with EXEC over a JDBC connection to a StubServer loaded from stubs/data.json. One server is
 * started for the class and stopped after its tests, and each test opens its own connection with a
 * fresh temporary Location. Helpers run a query and step to its first row, read an order's Status
 * and Description, and unwrap the driver's connection to reach its ConnectionInfo. The tests check
 * result columns, files written or read, order changes that later queries see, and the errors
 * raised for missing inputs.
 */
package TorteVo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.*;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubserver.StubServer;

/** CreateSchema, ExecuteAction, GetAttachment and CreateAttachment through DriverManager against the stand-in server. */
class StoredProcedureTest {
  /**
   * Shared by the tests of the class; start sets it before any test runs.
   */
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

  Connection connect(String more) throws SQLException {
    // more is appended as it stands, so it has to begin with ';', as in
    // ";GenerateSchemaFiles=OnUse".
    return DriverManager.getConnection("jdbc:acumatica:Url=" + server.url() + ";User=admin;Password=pw;Company=Demo;Location=" + location + more);
  }

  static ConnectionInfo info(Connection c) throws SQLException {
    // unwrap reaches the driver's own connection class so tests can read or change its
    // ConnectionInfo.
    return c.unwrap(cdata.jdbc.acumatica.AcumaticaConnection.class).getConnectionInfo();
  }

  static String status(Connection c, String nbr) throws SQLException {
    ResultSet rs = exec(c, "SELECT Status, Description FROM SalesOrder WHERE OrderType = 'SO' AND OrderNbr = '" + nbr + "'");
    // Returns "Status/Description", for example "On Hold/Farm supplies" for order 000007 after
    // PutOnHold.
    return rs.getString(1) + "/" + rs.getString(2);
  }

  static ResultSet exec(Connection c, String sql) throws SQLException {
    ResultSet rs = c.createStatement().executeQuery(sql);
    // The test fails when there is no row; otherwise the set is left on its first row for the
    // caller to read.
    assertTrue(rs.next());
    return rs;
  }

  @Test
  void createSchemaWritesTheTablesScript() throws Exception {
    Path file = location.resolve("REST").resolve("SalesOrder.rsd");
    try (Connection c = connect("")) {
      // With FileName given, CreateSchema writes the table's script to that path and returns
      // Result "success".
      assertEquals("success", exec(c, "EXEC CreateSchema TableName='SalesOrder', FileName='" + file + "'").getString("Result"));
      String text = Files.readString(file);
      assertTrue(text.contains("<attr name=\"OrderNbr\" xs:type=\"string\""), text);
      assertTrue(text.contains("<rsb:script method=\"MERGE\">\n    <rsb:call op=\"acumaticaadoExecuteUpdate\">"), text);
      // Edits the generated file: the Description attr line is removed, OrderTotal changes from
      // double to string, and a new int attr Extra goes in before Status.
      Files.writeString(file, text.replaceAll("<attr name=\"Description\"[^\n]*\n", "").replace("name=\"OrderTotal\" xs:type=\"double\"", "name=\"OrderTotal\" xs:type=\"string\"")
          .replace("<attr name=\"Status\"", "<attr name=\"Extra\" xs:type=\"int\" /><attr name=\"Status\""));
      ResultSet rs = c.createStatement().executeQuery("SELECT * FROM SalesOrder WHERE OrderNbr = '000001'");
      // The SELECT runs from the file: its column list, as changed, is the result's.
      assertEquals(Files.readString(file).split("<attr ").length - 1, rs.getMetaData().getColumnCount());
      // Description was removed from the file, so findColumn throws.
      assertThrows(SQLException.class, () -> rs.findColumn("Description"));
      assertEquals(Types.VARCHAR, rs.getMetaData().getColumnType(rs.findColumn("OrderTotal")));
      assertEquals(Types.INTEGER, rs.getMetaData().getColumnType(rs.findColumn("Extra")));
      assertTrue(rs.next());
      assertEquals("000001", rs.getString("OrderNbr"));
      // Without FileName, the script comes back as Base64 in FileData. It equals the original
      // text, not the edited file, so it is generated again rather than read from disk.
      String data = exec(c, "EXEC CreateSchema TableName='SalesOrder'").getString("FileData");
      assertEquals(text, new String(java.util.Base64.getDecoder().decode(data), "UTF-8"));
      SQLException e = assertThrows(SQLException.class, () -> exec(c, "EXEC CreateSchema TableName='NoSuchTable'"));
      assertTrue(e.getMessage().contains("NoSuchTable"), e.getMessage());
      // The _ignore_generateschemafiles setting reads false after these calls.
      assertFalse(info(c).getBoolean("_ignore_generateschemafiles", false));
    }
  }

  @Test
  void generateSchemaFilesOnUseWritesTheFileOnFirstUse() throws Exception {
    Path file = location.resolve("REST").resolve("SalesOrder.rsd");
    // With GenerateSchemaFiles=OnUse, the first query on SalesOrder writes REST/SalesOrder.rsd
    // under Location.
    try (Connection c = connect(";GenerateSchemaFiles=OnUse")) {
      assertTrue(c.createStatement().executeQuery("SELECT OrderNbr FROM SalesOrder WHERE OrderNbr = '000001'").next());
      assertTrue(Files.readString(file).contains("title=\"SalesOrder\""));
    }
  }

  @Test
  void executeActionChangesTheStatusOnTheServer() throws Exception {
    try (Connection c = connect("")) {
      // EntityRecord holds the record's key fields as JSON, each field wrapped in an object with a
      // value property.
      String on = "EXEC ExecuteAction TopLevelEntity='SalesOrder', ActionName='PutOnHold', EntityRecord='{\"OrderType\":{\"value\":\"SO\"},\"OrderNbr\":{\"value\":\"000007\"}}'";
      ResultSet rs = exec(c, on);
      assertEquals("Success", rs.getString("Status"));
      assertEquals("1", rs.getString("AffectedRecords"));
      // The new status is read back with a SELECT, which shows the server kept the change.
      assertEquals("On Hold/Farm supplies", status(c, "000007"));
      // Already on hold: the server refuses, and the refusal is the status.
      assertTrue(exec(c, on).getString("Status").contains("On Hold"));
      Statement s = c.createStatement();
      // Rows placed in SalesOrder#TEMP can be named as the EntityRecord. Two inserted rows give
      // AffectedRecords 2.
      s.executeUpdate("INSERT INTO SalesOrder#TEMP (OrderType, OrderNbr) VALUES ('SO', '000007')");
      s.executeUpdate("INSERT INTO SalesOrder#TEMP (OrderType, OrderNbr) VALUES ('SO', '000010')");
      rs = exec(c, "EXEC ExecuteAction TopLevelEntity='SalesOrder', ActionName='ReleaseFromHold', EntityRecord='SalesOrder#TEMP'");
      assertEquals("2", rs.getString("AffectedRecords"));
      assertEquals("Open/Juice bar sugar", status(c, "000010"));
      // Both missing inputs are listed together in a single message.
      SQLException e = assertThrows(SQLException.class, () -> exec(c, "EXEC ExecuteAction TopLevelEntity='SalesOrder'"));
      assertTrue(e.getMessage().contains("The inputs ActionName, EntityRecord are required."), e.getMessage());
    }
  }

  @Test
  void executeActionPollsAnAcceptedAction() throws Exception {
    try (Connection c = connect("")) {
      // HTTPTestFile is set on this connection's settings before the call. The Parameters JSON
      // carries a Reason, which shows up as the order's description "late".
      info(c).setSetting("HTTPTestFile", "x");
      String record = "EntityRecord='{\"OrderType\":{\"value\":\"SO\"},\"OrderNbr\":{\"value\":\"000008\"}}'";
      ResultSet rs = exec(c, "EXEC ExecuteAction TopLevelEntity='SalesOrder', ActionName='CancelSalesOrder', " + record
          + ", Parameters='{\"Reason\":{\"value\":\"late\"}}'");
      assertEquals("Success", rs.getString("Status"));
      assertEquals("Canceled/late", status(c, "000008"));
    }
  }

  @Test
  void getAttachmentWritesTheFilesBytes() throws Exception {
    Path file = location.resolve("quote.txt");
    try (Connection c = connect("")) {
      // With DownloadTo, the attachment's bytes are written to that file and Status reports the
      // download.
      ResultSet rs = exec(c, "EXEC GetAttachment FileId='f11e0000-0000-4000-8000-000000000001', DownloadTo='" + file + "'");
      assertEquals("Attachment is downloaded successfully", rs.getString("Status"));
      assertEquals("Quote for order SO 000001: 10 x FLOUR25, 2 x YEAST1.\n", Files.readString(file));
    }
  }

  @Test
  void createAttachmentStoresALocalFileOnARecord() throws Exception {
    // The bytes include 200, which is outside ASCII, so the round trip below compares raw bytes
    // rather than text. The file name also contains a space.
    Path local = Files.write(location.resolve("note 1.txt"), new byte[] {1, 2, 3, (byte) 200});
    try (Connection c = connect("")) {
      assertEquals("Attachment is created successfully",
          exec(c, "EXEC CreateAttachment TopLevelEntity='SalesOrder', KeyValues='SO,000002', LocalFile='" + local + "'").getString("Status"));
      // The record's files are read directly from the server through the driver's API client. The
      // MemoryStore holds the ConnectionInfo under "connection" for buildRequestForUrl.
      MemoryStore store = new MemoryStore();
      store.put("connection", info(c));
      AcumaticaConnection client = ConnectionUtil.getApiClient(info(c));
      String json = client.executeForString("GET", ConnectionUtil.buildRequestForUrl(store, client.getCompanyUrl() + "SalesOrder/SO/000002?$expand=files"));
      String id = new com.fasterxml.jackson.databind.ObjectMapper().readTree(json).get("files").get(0).get("id").asText();
      // Without DownloadTo, GetAttachment returns the bytes as Base64 in FileData.
      String data = exec(c, "EXEC GetAttachment FileId='" + id + "'").getString("FileData");
      assertArrayEquals(Files.readAllBytes(local), java.util.Base64.getDecoder().decode(data));
      // LocalFile is required, and the error names it.
      SQLException e = assertThrows(SQLException.class, () -> exec(c, "EXEC CreateAttachment TopLevelEntity='SalesOrder', KeyValues='SO,000002'"));
      assertTrue(e.getMessage().contains("LocalFile"), e.getMessage());
    }
  }
}
