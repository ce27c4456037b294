/*
 * Runs SQL through the JDBC driver against scripts written into a temporary REST folder. It checks
 * how SELECT, INSERT, UPDATE, DELETE and EXEC/CALL map onto script method blocks and inputs. open
 * writes three scripts for each test: Fruit.rsd with fixed GET rows plus POST, MERGE and DELETE
 * blocks; Greet.rsb as a procedure with a required input; and Echo.rsd, whose GET echoes an input
 * back as a column. Further tests cover result metadata, DatabaseMetaData listings and the
 * position that SqlParser reports in syntax errors.
 */
package TorteVo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class SqlStatementTest {
  private static final String HEAD = "<rsb:script xmlns:rsb=\"urn:schema-script\">";

  @TempDir
  Path location;

  /**
   * Builds the four Fruit rows as rsb:set and rsb:push pairs; the fourth has an empty Qty, which
   * reads back as SQL NULL. The GET block is fixed text, so INSERT, UPDATE and DELETE never change
   * what later queries read.
   */
  private Connection open() throws Exception {
    Path rest = Files.createDirectories(location.resolve("REST"));
    StringBuilder get = new StringBuilder();
    String[][] rows = { { "1", "Cherry", "5" }, { "2", "apple", "7" }, { "3", "Banana", "2" }, { "4", "date", "" } };
    for (String[] r : rows) {
      get.append("<rsb:set attr=\"out.Id\" value=\"" + r[0] + "\"/><rsb:set attr=\"out.Name\" value=\"" + r[1] + "\"/>")
          .append("<rsb:set attr=\"out.Qty\" value=\"" + r[2] + "\"/><rsb:push item=\"out\"/>");
    }
    // Id is marked as the key. MERGE and DELETE push back the Id they receive as _input.Id, while
    // POST pushes a fixed Id of 9.
    Files.writeString(rest.resolve("Fruit.rsd"), HEAD + "<rsb:info title=\"Fruit\"><attr name=\"Id\" xs:type=\"int\" key=\"true\"/>"
        + "<attr name=\"Name\" xs:type=\"string\"/><attr name=\"Qty\" xs:type=\"int\"/></rsb:info>"
        + "<rsb:script method=\"GET\">" + get + "</rsb:script>"
        + "<rsb:script method=\"POST\"><rsb:set attr=\"out.Id\" value=\"9\"/><rsb:push item=\"out\"/></rsb:script>"
        + "<rsb:script method=\"MERGE\"><rsb:set attr=\"out.Id\" value=\"[_input.Id]\"/><rsb:push item=\"out\"/></rsb:script>"
        + "<rsb:script method=\"DELETE\"><rsb:set attr=\"out.Id\" value=\"[_input.Id]\"/><rsb:push item=\"out\"/></rsb:script></rsb:script>");
    // Greet.rsb has no method blocks. Its input who is required, and its output Text is what EXEC
    // and CALL return.
    Files.writeString(rest.resolve("Greet.rsb"), HEAD + "<rsb:info title=\"Greet\"><input name=\"who\" required=\"true\"/>"
        + "<output name=\"Text\"/></rsb:info><rsb:set attr=\"out.Text\" value=\"hello [_input.who]\"/><rsb:push item=\"out\"/></rsb:script>");
    Files.writeString(rest.resolve("Echo.rsd"), HEAD + "<rsb:info title=\"Echo\"><attr name=\"said\" xs:type=\"string\"/><input name=\"word\"/></rsb:info>"
        + "<rsb:script method=\"GET\"><rsb:set attr=\"out.said\" value=\"[_input.word]\"/><rsb:push item=\"out\"/></rsb:script></rsb:script>");
    return DriverManager.getConnection("jdbc:acumatica:Location=" + location + ";Schema=REST");
  }

  @Test
  public void selectFiltersOrdersAndLimitsTheScriptRows() throws Exception {
    try (Connection c = open(); PreparedStatement s = c.prepareStatement(
        "SELECT Name AS n, Qty FROM Fruit WHERE (Qty > ? OR Qty IS NULL) AND NOT Name LIKE 'c%' AND Id IN (1, 2, 3, 4) ORDER BY Name DESC LIMIT 2")) {
      // Trace: Qty > 3 OR Qty IS NULL keeps Cherry (5), apple (7) and date (empty Qty), and Id IN
      // covers all four ids. Sorted by Name descending and cut to 2, the test expects date and
      // then apple, so Cherry is not among them.
      s.setInt(1, 3);
      ResultSet rs = s.executeQuery();
      // The alias n becomes the column label, and Qty keeps the INTEGER type from xs:type="int".
      assertEquals("n", rs.getMetaData().getColumnLabel(1));
      assertEquals(Types.INTEGER, rs.getMetaData().getColumnType(2));
      assertTrue(rs.next());
      assertEquals("date", rs.getString("n"));
      // The empty Qty reads as 0 through getInt, and wasNull tells it apart from a real 0.
      assertEquals(0, rs.getInt(2));
      assertTrue(rs.wasNull());
      assertTrue(rs.next());
      assertEquals("apple", rs.getString(1));
      // getObject returns an Integer, which is why it equals the boxed 7.
      assertEquals(7, rs.getObject(2));
      assertFalse(rs.next());
    }
  }

  @Test
  public void aWhereEqualityOnAnInputIsTheScriptsNotTheRows() throws Exception {
    try (Connection c = open(); Statement s = c.createStatement()) {
      // word is declared as an input of Echo.rsd, so word = 'hi' reaches the script as _input.word
      // instead of filtering rows. said = 'hi' then filters the echoed row, and said = 'ho'
      // removes it.
      ResultSet rs = s.executeQuery("SELECT said FROM Echo WHERE word = 'hi' AND said = 'hi'");
      assertTrue(rs.next());
      assertEquals("hi", rs.getString(1));
      assertFalse(s.executeQuery("SELECT said FROM Echo WHERE word = 'hi' AND said = 'ho'").next());
    }
  }

  @Test
  public void aMethodTheScriptLacksIsRefused() throws Exception {
    try (Connection c = open(); Statement s = c.createStatement()) {
      // Echo.rsd has only a GET block, so INSERT and DELETE fail with a message that names the
      // missing block.
      assertEquals("The table Echo is read-only: its script has no POST block for INSERT.",
          assertThrows(SQLException.class, () -> s.executeUpdate("INSERT INTO Echo (said) VALUES ('x')")).getMessage());
      assertTrue(assertThrows(SQLException.class, () -> s.executeUpdate("DELETE FROM Echo WHERE word = 'hi'")).getMessage().contains("Echo is read-only: its script has no DELETE block"));
    }
  }

  @Test
  public void maxRowsCapsTheRows() throws Exception {
    try (Connection c = open(); Statement s = c.createStatement()) {
      // Fruit yields four rows, and setMaxRows(3) ends the result after three.
      s.setMaxRows(3);
      ResultSet rs = s.executeQuery("SELECT * FROM Fruit");
      int n = 0;
      while (rs.next()) {
        n++;
      }
      assertEquals(3, n);
    }
  }

  @Test
  public void insertUpdateAndDeleteGiveUpdateCounts() throws Exception {
    try (Connection c = open(); Statement s = c.createStatement()) {
      // Each VALUES tuple counts as one row, so two tuples give 2.
      assertEquals(2, s.executeUpdate("INSERT INTO Fruit (Name, Qty) VALUES ('fig', 1), ('kiwi', 2)"));
      // Qty < 6 matches Cherry (5) and Banana (2), but not apple (7) or date (NULL), giving 2.
      // Because GET never changes, the same query with LIMIT 1 again finds two rows and counts 1.
      assertEquals(2, s.executeUpdate("UPDATE Fruit SET Qty = Qty + 1 WHERE Qty < 6"));
      assertEquals(1, s.executeUpdate("UPDATE Fruit SET Qty = Qty + 1 WHERE Qty < 6 LIMIT 1"));
      // Id = 3 matches Banana alone.
      assertEquals(1, s.executeUpdate("DELETE FROM Fruit WHERE Id = 3"));
      // A tuple with two values for a single listed column is refused.
      assertThrows(SQLException.class, () -> s.executeUpdate("INSERT INTO Fruit (Name) VALUES ('a', 'b')"));
    }
  }

  @Test
  public void execGivesTheProcedureOutputs() throws Exception {
    // EXEC takes named @ parameters, and the ? binds by position, so setString(1) fills who.
    try (Connection c = open(); CallableStatement s = c.prepareCall("EXEC Greet @who = ?")) {
      s.setString(1, "you");
      // execute returns true because the procedure yields a result. getString("Text") then reads
      // that output from the statement itself.
      assertTrue(s.execute());
      assertEquals("hello you", s.getString("Text"));
      // CALL takes name = value pairs inside parentheses, and column 1 is the Text output.
      ResultSet rs = c.createStatement().executeQuery("CALL Greet(who = 'me')");
      assertTrue(rs.next());
      assertEquals("hello me", rs.getString(1));
      // A positional argument is named by its 1-based position, so the lone NULL becomes the
      // column "1".
      assertEquals("1", SqlParser.parse("CALL Greet(NULL)").getColumns().get(0).getName(), "a positional NULL is a value, not a name");
    }
  }

  @Test
  public void metadataListsTablesColumnsKeysAndProcedures() throws Exception {
    try (Connection c = open()) {
      DatabaseMetaData md = c.getMetaData();
      // Table name patterns use LIKE-style wildcards, so Fru% matches Fruit.
      ResultSet t = md.getTables(null, null, "Fru%", null);
      assertTrue(t.next());
      assertEquals("Fruit", t.getString("TABLE_NAME"));
      // The key column comes from key="true" on the Id attr.
      ResultSet k = md.getPrimaryKeys(null, null, "Fruit");
      assertTrue(k.next());
      assertEquals("Id", k.getString("COLUMN_NAME"));
      ResultSet col = md.getColumns(null, null, "Fruit", "Q%");
      assertTrue(col.next());
      assertEquals(Types.INTEGER, col.getInt("DATA_TYPE"));
      // Procedure columns come from Greet's info, with who listed first.
      ResultSet p = md.getProcedureColumns(null, null, "Greet", null);
      assertTrue(p.next());
      assertEquals("who", p.getString("COLUMN_NAME"));
    }
  }

  @Test
  public void syntaxErrorsSayWhere() {
    String[][] cases = { { "SELECT * FROM", "ended prematurely" }, { "SELECT Name FROM Fruit WHERE", "line 1, column 29" },
        { "SELECT *\nFROM Fruit WHERE Id = = 1", "line 2, column 23" }, { "UPDATE Fruit q Qty = 1", "Incorrect syntax near 'Qty'" },
        { "SELECT * FROM Fruit WHERE Name = 'x", "near ''x'" }, { "SELECT * FROM Fruit ORDER Name", "Expected 'BY'" },
        { "DROP TABLE Fruit", "near 'DROP'" }, { "UPDATE Fruit SET Qty > 1", "Expected '='" } };
    for (String[] c : cases) {
      // The SQL text is passed as the failure message, so a failing case names itself.
      SQLException e = assertThrows(SQLException.class, () -> SqlParser.parse(c[0]), c[0]);
      assertTrue(e.getMessage().contains(c[1]), c[0] + ": " + e.getMessage());
    }
  }
}
