/*
 * Runs ScriptEngine end to end. Each test writes a script into a temporary location's REST folder,
 * builds a ConnectionInfo that points there, and then runs, describes or lists scripts by name.
 * Two nested operations are registered by class name so that scripts can reach them with rsb:call.
 * RowsOp produces rows and FailOp throws, which lets the tests check pushing, catching, printing,
 * formatters and the error codes that run reports. One test binds a RequestContext through
 * RequestHolder so that rows stream out as JSON or CSV. The last test serves CSV from a local
 * HttpServer to RemoteFeedClient.
 */
package TorteVo;

import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ScriptEngineTest {
  /** Gives count (default 2) rows: id, name. */
  public static class RowsOp implements MetadataProvider {
    public String getName() {
      return "testRows";
    }

    public void execute(DataStore store) throws ProcessingException {
      // A count of zero or less pushes no rows. Text that is not an integer makes parseInt throw
      // NumberFormatException, and execute does not catch it.
      int count = Integer.parseInt(PlatformUtil.coalesce(store.getString("count"), "2"));
      for (int i = 1; i <= count; i++) {
        store.setOutput("id", String.valueOf(i));
        store.setOutput("name", "item " + i);
        // pushRow closes the row built by the two setOutput calls. The rsb:call body then sees one
        // row per push, as the two "row Item n" rows in the first test show.
        store.pushRow();
      }
    }
  }

  /**
   * Throws on each call with code "boom" and message "It failed.". The first test finds exactly
   * this pair in the row that its rsb:catch pushes.
   */
  public static class FailOp implements MetadataProvider {
    public String getName() {
      return "testFail";
    }

    public void execute(DataStore store) throws ProcessingException {
      throw new SchemaException("boom", "It failed.");
    }
  }

  @TempDir
  Path location;

  /**
   * Writes the script under location/REST/name and registers the test operations again on each
   * call, since the registry lives on ScriptEngine itself. testUnavailable is registered with a
   * null class name, so a script that calls it is told the operation is not available. Location
   * and schema go into both the connection string and the raw property Hashtable.
   */
  private ConnectionInfo connection(String script, String name) throws Exception {
    Files.createDirectories(location.resolve("REST"));
    Files.writeString(location.resolve("REST").resolve(name), script);
    ScriptEngine.register("testRows", RowsOp.class.getName());
    ScriptEngine.register("testFail", FailOp.class.getName());
    ScriptEngine.register("testUnavailable", null);
    Hashtable props = new Hashtable();
    props.put("location", location.toString());
    props.put("schema", "REST");
    return new ConnectionInfo("Location=" + location + ";Schema=REST", props);
  }

  /**
   * Opening tag of the script root; each test appends a body and the closing tag.
   */
  private static final String HEAD = "<rsb:script xmlns:rsb=\"urn:schema-script\">";

  @Test
  public void runsAUserScriptFromTheLocationFolder() throws Exception {
    // The GET block calls testRows with out="out", and its body rewrites out.name and pushes it
    // for each row. The rsb:try then runs testFail, passes over the "other" catch and pushes from
    // the "boom" catch. Next, rsb:enum prints a, b and c, and the rsb:last body runs for c. POST
    // calls an unregistered operation and DELETE calls the unavailable one.
    ConnectionInfo conn = connection(HEAD
        + "<rsb:info title=\"Demo\"><attr name=\"id\" xs:type=\"int\" key=\"true\"/><attr name=\"name\" xs:type=\"string\" columnsize=\"20\"/>"
        + "<input name=\"count\" default=\"2\"/></rsb:info>"
        + "<rsb:script method=\"GET\"><rsb:set attr=\"prefix\" value=\"row\"/>"
        + "<rsb:call op=\"testRows\" out=\"out\"><rsb:set attr=\"out.name\" value=\"[prefix] [name | titlecase] [id | increment(10)]\"/><rsb:push item=\"out\"/></rsb:call>"
        + "<rsb:try><rsb:call op=\"testFail\"/><rsb:catch code=\"other\"><rsb:push/></rsb:catch><rsb:catch code=\"boom\"><rsb:push/></rsb:catch></rsb:try>"
        + "<rsb:enum list=\"a,b,c\"><rsb:print>[_value]</rsb:print><rsb:last><rsb:print printtofeed=\"false\">|last=[_value]</rsb:print></rsb:last></rsb:enum>"
        + "</rsb:script><rsb:script method=\"POST\"><rsb:call op=\"noSuchOp\"/></rsb:script>"
        + "<rsb:script method=\"DELETE\"><rsb:call op=\"testUnavailable\"/></rsb:script></rsb:script>", "Demo.rsd");
    ByteArrayOutputStream print = new ByteArrayOutputStream();
    // Runs the GET block of Demo.rsd under the lower-case name "demo". The print stream receives
    // the rsb:print text, kept apart from the rows.
    ScriptResult result = ScriptEngine.run(conn, "demo", "GET", new HashMap<String, Object>(), null, print);

    // Column descriptions follow the rsb:info attr elements in order, with attributes such as key
    // and columnsize kept as strings.
    assertEquals("true", result.columns.get(0).get("key"));
    assertEquals("20", result.columns.get(1).get("columnsize"));
    List<Map<String, Object>> rows = result.rows;
    assertEquals(3, rows.size());
    assertEquals("1", rows.get(0).get("id"));
    // Worked value: prefix "row", then name "item 1" through titlecase gives "Item 1", then id 1
    // through increment(10) gives 11.
    assertEquals("row Item 1 11", rows.get(0).get("name"));
    assertEquals("row Item 2 12", rows.get(1).get("name"));
    // The third row comes from the matching catch. It carries the thrown code and message and
    // still has an id key.
    assertEquals("boom", rows.get(2).get("code"));
    assertEquals("It failed.", rows.get(2).get("message"));
    assertTrue(rows.get(2).containsKey("id"));
    // The enum prints a, b and c, and rsb:last appends |last=c. With printtofeed="false" that text
    // still reaches the print stream.
    assertEquals("abc|last=c", print.toString("UTF-8"));

    // With count 1, testRows pushes one row and the catch pushes one more, so 2 rows minus 1 gives
    // 1. This overload of run takes no print stream.
    assertEquals(1, ScriptEngine.run(conn, "demo", "GET", Map.of("count", "1"), null).rows.size() - 1);
    // POST calls an operation that was never registered, giving code unknown_op with the operation
    // name in the message.
    SchemaException unknown = assertThrows(SchemaException.class, () -> ScriptEngine.run(conn, "demo", "POST", null, null));
    assertEquals("unknown_op", unknown.getCode());
    assertTrue(unknown.getMessage().contains("noSuchOp"));
    assertTrue(assertThrows(SchemaException.class, () -> ScriptEngine.run(conn, "demo", "DELETE", null, null)).getMessage().contains("not available"));
    // A script name with no matching script gives the code unknown_script.
    assertEquals("unknown_script", assertThrows(SchemaException.class, () -> ScriptEngine.run(conn, "nothing", "GET", null, null)).getCode());
  }

  @Test
  public void builtInScriptsAndTheirInfo() throws Exception {
    // A user file named CreateSchema.rsb is written; describe for "createschema" with true returns
    // the title from that file, "Mine".
    ConnectionInfo conn = connection(HEAD + "<rsb:info title=\"Mine\"/></rsb:script>", "CreateSchema.rsb");
    assertEquals("Mine", ScriptEngine.describe(conn, "createschema", true).info.get("title"));
    // The sys_tablecolumns script describes its inputs, and TableName comes first.
    assertEquals("TableName", ScriptEngine.describe(conn, "sys_tablecolumns", false).inputs.get(0).get("name"));
    assertTrue(ScriptEngine.names(conn, true).contains("SYS_ACTIVATELICENSE"));
    // Running sys_data with no inputs fails with the code missing_input.
    SchemaException missing = assertThrows(SchemaException.class, () -> ScriptEngine.run(conn, "sys_data", "GET", null, null));
    assertEquals("missing_input", missing.getCode());
    // ScriptSource checks while it parses: an attribute that rsb:print does not take, and an
    // rsb:last with no enclosing rsb:enum, both throw ParseException at construction, not at run.
    assertThrows(ParseException.class, () -> new ScriptSource(HEAD + "<rsb:print bold=\"true\">x</rsb:print></rsb:script>"));
    assertThrows(ParseException.class, () -> new ScriptSource(HEAD + "<rsb:last/></rsb:script>"));
  }

  @Test
  public void aRequestGetsItsRowsInTheFormatItAsks() throws Exception {
    // Plain.rsd has no rsb:info and no method blocks. Its body calls testRows and pushes each row.
    ConnectionInfo conn = connection(HEAD + "<rsb:call op=\"testRows\"><rsb:push/></rsb:call></rsb:script>", "Plain.rsd");
    ByteArrayOutputStream json = new ByteArrayOutputStream(), csv = new ByteArrayOutputStream();
    try {
      // While a RequestContext is set, run writes the rows in the requested format to the
      // context's stream and returns none, as the isEmpty check shows. The odata:jsonarrayname
      // input names the JSON array; the quotes in it show that the key is escaped.
      RequestHolder.set(new RequestContext("GET", "json", json));
      assertTrue(ScriptEngine.run(conn, "plain", "GET", Map.of("odata:jsonarrayname", "the \"rows\""), null).rows.isEmpty());
      RequestHolder.set(new RequestContext("GET", "csv", csv));
      ScriptEngine.run(conn, "plain", "GET", null, null);
    } finally {
      // Cleared in finally so that a failed assertion does not leave a request bound for later
      // runs.
      RequestHolder.set(null);
    }
    JsonNode items = new ObjectMapper().readTree(json.toString("UTF-8")).get("the \"rows\"");
    assertEquals(2, items.size());
    assertEquals("item 2", items.get(1).get("name").asText());
    // CSV output is a header of column names followed by one line per row, each line ending in
    // CRLF.
    assertEquals("id,name\r\n1,item 1\r\n2,item 2\r\n", csv.toString("UTF-8"));
  }

  @Test
  public void aRemoteFeedGivesItsRowsAndKeepsItsParserErrorCode() throws Exception {
    // Port 0 lets the system pick a free port, which is read back through getAddress.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", x -> {
      // /bad serves a header of two fields and a row of one field. Any other path serves one row
      // whose quoted name contains a comma.
      byte[] body = (x.getRequestURI().getPath().equals("/bad") ? "a,b\n1\n" : "id,name\n1,\"x, y\"\n").getBytes("UTF-8");
      x.sendResponseHeaders(200, body.length);
      x.getResponseBody().write(body);
      x.close();
    });
    server.start();
    try {
      // The ResultStream returned by open supplies a ResponseContext. Replacing its sink sends
      // fetched rows into the local list.
      ResponseContext ctx = ((ResultStream)new ConnectionSettings("", null).open(null, null, null, null, 8)).context;
      List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
      ctx.sink = row -> rows.add(row.toMap(List.of()));
      String base = "http://127.0.0.1:" + server.getAddress().getPort();
      new RemoteFeedClient(base + "/ok").fetch(ctx, false);
      // The quoted field keeps its comma, so "x, y" arrives as one value.
      assertEquals("x, y", rows.get(0).get("name"));
      // The short row makes parsing fail, and fetch reports it as a SchemaException with code
      // feed_parse.
      assertEquals("feed_parse", assertThrows(SchemaException.class, () -> new RemoteFeedClient(base + "/bad").fetch(ctx, false)).getCode());
    } finally {
      server.stop(0);
    }
  }
}
