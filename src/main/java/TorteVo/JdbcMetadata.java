/*
 * Builds JDBC metadata result sets by hand: each method declares its columns on a JdbcResultSet,
 * fills rows from schema scripts run through ScriptEngine or from the connection's cached columns,
 * and returns rs.create(null). columns reads its tables through tables, and IndexLister shares
 * columnsOf. A ProcessingException from the scripts is rethrown as an SQLException with SQLState
 * HY000.
 */
package TorteVo;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.Map;

/** DatabaseMetaData's tables, columns, keys and procedures, read from the schema scripts. */
public final class JdbcMetadata {
  /**
   * The catalog that tables, columns and procedures put in each row; indexes takes CatalogName
   * from the sys_indexes rows instead.
   */
  static final String CATALOG = "Acumatica";

  /**
   * A null pattern matches every name; otherwise the whole name must match the pattern that
   * QueryEvaluatorBase.likePattern builds.
   */
  private static boolean like(String pattern, String name) {
    return pattern == null || QueryEvaluatorBase.likePattern(pattern).matcher(name).matches();
  }

  public static ResultSet tables(ConnectionInfo info, String pattern) throws SQLException {
    JdbcResultSet rs = new JdbcResultSet();
    for (String c : new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS" }) {
      rs.column(c, Types.VARCHAR);
    }
    try {
      List<Map<String, Object>> listed = new java.util.ArrayList<>();
      try {
        // Rows of the sys_tables script come first and keep their own TableType, or TABLE when it
        // has none, and their Description.
        listed = ScriptEngine.run(info, "sys_tables", "GET", new java.util.HashMap<String, Object>(), null).rows;
      } catch (ProcessingException e) {
        // the server's table list is not at hand (no session or its operation): the script files still are
      }
      for (Map<String, Object> row : listed) {
        String name = String.valueOf(QueryEvaluatorBase.get(row, "TableName"));
        if (like(pattern, name)) {
          Object type = QueryEvaluatorBase.get(row, "TableType");
          rs.rows.add(new Object[] { CATALOG, info.get("schema"), name, type == null ? "TABLE" : type, QueryEvaluatorBase.get(row, "Description") });
        }
      }
      // Script files not already listed, compared without case, are added after; a name starting
      // with sys_, such as sys_indexes, is typed SYSTEM TABLE.
      for (String name : ScriptEngine.names(info, false)) {
        if (like(pattern, name) && rs.rows.stream().noneMatch(r -> name.equalsIgnoreCase((String) r[2]))) {
          rs.rows.add(new Object[] { CATALOG, info.get("schema"), name, name.toLowerCase().startsWith("sys_") ? "SYSTEM TABLE" : "TABLE", null });
        }
      }
    } catch (ProcessingException e) {
      throw new SQLException(e.getMessage(), "HY000", e);
    }
    return rs.create(null);
  }

  /** Columns (keysOnly: the primary key) of the tables matching the pattern. */
  public static ResultSet columns(ConnectionInfo info, String tablePattern, String columnPattern, boolean keysOnly) throws SQLException {
    JdbcResultSet rs = new JdbcResultSet();
    String[] names = keysOnly ? new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ", "PK_NAME" }
        : new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE",
            "NULLABLE", "REMARKS", "ORDINAL_POSITION" };
    for (String c : names) {
      rs.column(c, c.equals("DATA_TYPE") || c.equals("COLUMN_SIZE") || c.equals("NULLABLE") || c.equals("KEY_SEQ") || c.equals("ORDINAL_POSITION")
          ? Types.INTEGER : Types.VARCHAR);
    }
    // Tables come from tables with the same pattern, so a table known only from its script also
    // gets columns.
    ResultSet tables = tables(info, tablePattern);
    try {
      while (tables.next()) {
        String table = tables.getString(3);
        // pos counts every column, skipped ones included, so ORDINAL_POSITION keeps the table's
        // order; key counts only the key columns written, giving KEY_SEQ 1, 2, and so on.
        int pos = 0, key = 0;
        for (Map<String, String> c : columnsOf(info, table)) {
          pos++;
          if (!like(columnPattern, c.get("name")) || keysOnly && !"true".equalsIgnoreCase(c.get("key"))) {
            continue;
          }
          int type = JdbcResultSet.sqlType(c.get("xs:type"));
          // A column without columnsize reports 2000, every column reports columnNullable, and
          // REMARKS takes desc before description.
          rs.rows.add(keysOnly ? new Object[] { CATALOG, info.get("schema"), table, c.get("name"), ++key, "PK_" + table }
              : new Object[] { CATALOG, info.get("schema"), table, c.get("name"), type, java.sql.JDBCType.valueOf(type).getName(),
                  c.get("columnsize") == null ? 2000 : Integer.parseInt(c.get("columnsize")), DatabaseMetaData.columnNullable,
                  c.getOrDefault("desc", c.get("description")), pos });
        }
      }
    } catch (ProcessingException e) {
      throw new SQLException(e.getMessage(), "HY000", e);
    }
    return rs.create(null);
  }

  /** A table's columns (name, xs:type, key and the other properties): its script's, or with none the ones the connection caches, typed as a SELECT on it types them. */
  static List<Map<String, String>> columnsOf(ConnectionInfo info, String table) throws ProcessingException {
    // Only when describe returns null are the connection's cached columns converted into the same
    // map form.
    ScriptResult d = ScriptEngine.describe(info, table, false);
    if (d != null) {
      return d.columns;
    }
    List<Map<String, String>> cols = new java.util.ArrayList<>();
    for (FieldRef f : ConnectionStringParser.getColumns(info, table)) {
      // Keys ignore case, so lookups such as get("key") work whatever case the properties used;
      // name, xs:type and key are put after putAll and override same-named properties.
      Map<String, String> c = new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER);
      c.putAll(f.properties);
      c.put("name", f.getName());
      c.put("xs:type", ODataRestQuery.xsType(f));
      c.put("key", String.valueOf(f.isKey()));
      cols.add(c);
    }
    return cols;
  }

  /** The indexes of a table (of every table when null), read from sys_indexes. */
  public static ResultSet indexes(ConnectionInfo info, String table) throws SQLException {
    JdbcResultSet rs = new JdbcResultSet();
    for (String c : new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "NON_UNIQUE", "INDEX_QUALIFIER", "INDEX_NAME", "TYPE",
        "ORDINAL_POSITION", "COLUMN_NAME", "ASC_OR_DESC", "CARDINALITY", "PAGES", "FILTER_CONDITION" }) {
      rs.column(c, c.equals("NON_UNIQUE") ? Types.BOOLEAN : c.equals("TYPE") || c.equals("ORDINAL_POSITION") || c.equals("CARDINALITY")
          || c.equals("PAGES") ? Types.INTEGER : Types.VARCHAR);
    }
    Map<String, Object> inputs = new java.util.HashMap<>();
    // Without a table, TableName is left out, so sys_indexes lists every table.
    if (table != null) {
      inputs.put("TableName", table);
    }
    try {
      int pos = 0;
      Object last = null;
      for (Map<String, Object> r : ScriptEngine.run(info, "sys_indexes", "GET", inputs, null).rows) {
        Object name = QueryEvaluatorBase.get(r, "TableName") + "." + QueryEvaluatorBase.get(r, "IndexName");
        // ORDINAL_POSITION restarts at 1 whenever the TableName.IndexName pair changes; rows PK_A,
        // PK_A, AK_A give 1, 2, 1, so each index's rows must arrive together.
        pos = name.equals(last) ? pos + 1 : 1;
        last = name;
        // NON_UNIQUE is the negation of IsUnique, every index is typed tableIndexOther, and
        // CARDINALITY, PAGES and FILTER_CONDITION stay null.
        rs.rows.add(new Object[] { QueryEvaluatorBase.get(r, "CatalogName"), QueryEvaluatorBase.get(r, "SchemaName"), QueryEvaluatorBase.get(r, "TableName"),
            !"true".equalsIgnoreCase(String.valueOf(QueryEvaluatorBase.get(r, "IsUnique"))), null, QueryEvaluatorBase.get(r, "IndexName"),
            DatabaseMetaData.tableIndexOther, pos, QueryEvaluatorBase.get(r, "ColumnName"), QueryEvaluatorBase.get(r, "SortOrder"), null, null, null });
      }
    } catch (ProcessingException e) {
      throw new SQLException(e.getMessage(), "HY000", e);
    }
    return rs.create(null);
  }

  /** Procedures (parameters: their inputs and outputs) matching the pattern. */
  public static ResultSet procedures(ConnectionInfo info, String pattern, boolean parameters) throws SQLException {
    JdbcResultSet rs = new JdbcResultSet();
    String[] names = parameters ? new String[] { "PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "COLUMN_NAME", "COLUMN_TYPE",
        "DATA_TYPE", "TYPE_NAME", "REMARKS" } : new String[] { "PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "REMARKS", "PROCEDURE_TYPE" };
    for (String c : names) {
      rs.column(c, c.equals("COLUMN_TYPE") || c.equals("DATA_TYPE") || c.equals("PROCEDURE_TYPE") ? Types.INTEGER : Types.VARCHAR);
    }
    try {
      for (String p : ScriptEngine.names(info, true)) {
        // Only procedures whose names match are described; one that describe returns null for is
        // skipped.
        ScriptResult d = like(pattern, p) ? ScriptEngine.describe(info, p, true) : null;
        if (d == null) {
          continue;
        }
        if (!parameters) {
          // Without parameters, each procedure gives one row and is reported as returning a
          // result.
          rs.rows.add(new Object[] { CATALOG, info.get("schema"), p, d.info.get("description"), DatabaseMetaData.procedureReturnsResult });
          continue;
        }
        // Two passes: inputs as procedureColumnIn first, then outputs as procedureColumnResult.
        for (int out = 0; out < 2; out++) {
          for (Map<String, String> c : out == 0 ? d.inputs : d.outputs) {
            int type = JdbcResultSet.sqlType(c.get("xs:type"));
            rs.rows.add(new Object[] { CATALOG, info.get("schema"), p, c.get("name"), out == 0 ? DatabaseMetaData.procedureColumnIn
                : DatabaseMetaData.procedureColumnResult, type, java.sql.JDBCType.valueOf(type).getName(), c.getOrDefault("desc", c.get("description")) });
          }
        }
      }
    } catch (ProcessingException e) {
      throw new SQLException(e.getMessage(), "HY000", e);
    }
    return rs.create(null);
  }
}
