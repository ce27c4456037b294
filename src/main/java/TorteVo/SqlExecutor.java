package TorteVo;

import java.math.BigDecimal;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Runs a parsed statement through the schema scripts: SELECT the table's GET block, INSERT POST,
 * UPDATE MERGE, DELETE DELETE (once per matching row, by its keys), EXEC the procedure. The
 * statement is the script's "query"; the WHERE equalities joined by AND, the INSERT/UPDATE values
 * and the EXEC parameters are its _input.
 */
public final class SqlExecutor {
  private final ConnectionInfo connection;
  private final BaseStatement statement;

  public SqlExecutor(ConnectionInfo connection, BaseStatement statement) {
    this.connection = connection;
    this.statement = statement;
  }

  /** The rows of a SELECT or an EXEC. */
  public JdbcResultSet query(int maxRows) throws SQLException {
    try {
      if (statement instanceof ExecStatement) {
        Map<String, Object> inputs = new LinkedHashMap<>();
        for (ColumnRef c : statement.getColumns()) {
          // Each parameter is evaluated without a row and passed as text. The map keeps call
          // order.
          inputs.put(c.getName(), text(QueryEvaluatorBase.valueOf(((ColumnExpression) c).getExpression(), null)));
        }
        ScriptResult r = ScriptEngine.run(connection, statement.getTableName(), null, inputs, statement);
        // An EXEC's columns are the script's outputs, not its attr columns. With no selection,
        // every one comes back.
        return result(r.outputs, r.rows, r.rows, null);
      }
      if (!(statement instanceof SubQueryNode)) {
        // SQLSTATE 07000 is dynamic SQL error: only SELECT and EXEC reach the row path.
        throw new SQLException("The statement returns no rows; use executeUpdate.", "07000");
      }
      // Offline answers from the cache database alone; AutoCache too while its copy of the table is younger than CacheTolerance seconds.
      DriverBase cache = ConnectionStringParser.get(connection.getLock(), "cacheprovider", null);
      String copied = "cached:" + statement.getTableName().toLowerCase();
      // Offline uses the cache whatever its age. Otherwise the last whole copy must be younger
      // than CacheTolerance, e.g. 600 s = 600000 ms. A table never copied has time 0, so it always
      // goes to the server.
      boolean cached = cache != null && (connection.getBoolean("Offline", false)
          || System.currentTimeMillis() - ConnectionStringParser.get(connection.getLock(), copied, 0L) < connection.getInt("CacheTolerance", 600) * 1000L);
      QueryEvaluatorBase evaluator = cached ? new QueryEvaluatorBase(statement) : QueryEvaluatorBase.create(connection, statement);
      // With a cache the server is asked for every column, so the cache gets whole rows. The
      // evaluator still projects the selected ones afterwards.
      ScriptResult r = cached ? readCache(cache) : select(evaluator, cache == null ? statement : everyColumn());
      // Only rows just read from the server are written back; a cache read is never copied onto
      // itself.
      if (cache != null && !cached) {
        writeCache(cache, r, copied);
      }
      // All rows are passed, so the declared columns' types come from the script. The evaluator
      // applies the query to them, capped by maxRows.
      return result(r.columns, r.rows, evaluator.evaluate(r.rows, maxRows), statement.getColumns());
    } catch (ProcessingException e) {
      // Server errors keep their message and field details. Everything else goes through the
      // generic conversion.
      throw error(e);
    } catch (Exception e) {
      throw DriverUtils.toSQLException(e);
    }
  }

  /** The statement reading every column, so that AutoCache writes whole rows. */
  private BaseStatement everyColumn() {
    // A clone, so the caller's statement keeps its own column list.
    BaseStatement all = (BaseStatement) statement.clone();
    all.setColumns(new NodeList<ColumnRef>());
    all.getColumns().add(new ColumnRef(null, "*"));
    return all;
  }

  /** The cache table of the statement's table (its name in any case) in the cache database's schema, or null. */
  private TableRef cacheTable(DriverBase cache) throws Exception {
    // The first table whose name matches in any case is used. The returned ref carries the cache's
    // spelling of the name.
    for (TableInfo t : cache.findTables(null, cache.connection.getSchema(), null, null)) {
      if (t.getValue("TABLE_NAME").equalsIgnoreCase(statement.getTableName())) {
        return TableRef.builderWith(null, null, t.getValue("TABLE_NAME")).build();
      }
    }
    return null;
  }

  /** The columns and rows of the statement's table in the cache database, as a script gives them. */
  private ScriptResult readCache(DriverBase cache) throws Exception {
    TableRef table = cacheTable(cache);
    if (table == null) {
      // SQLSTATE 42S02 is table not found. Offline reaches this for a table no read has written
      // yet.
      throw new SQLException("The table " + statement.getTableName() + " was never cached: it is not in the cache database.", "42S02");
    }
    ScriptResult r = new ScriptResult();
    // The whole table is read; the WHERE and the rest are applied later by the evaluator.
    PreparedQuery query = cache.prepare(new Response(StatementText.of("SELECT * FROM " + cache.getSqlTableName(table)), 1));
    try {
      cache.execute(query, null, 0);
      ResultSet rs = query.statement.getResultSet();
      ResultSetMetaData md = rs.getMetaData();
      // JDBC columns count from 1. The type is stored as its lowercased JDBC name, e.g. VARCHAR
      // gives "varchar".
      for (int i = 1; i <= md.getColumnCount(); i++) {
        r.columns.add(Map.of("name", md.getColumnLabel(i), "xs:type", JDBCType.valueOf(md.getColumnType(i)).getName().toLowerCase()));
      }
      while (rs.next()) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 1; i <= md.getColumnCount(); i++) {
          row.put(md.getColumnLabel(i), cache.readValue(rs, i, md.getColumnType(i)));
        }
        r.rows.add(row);
      }
    } finally {
      // The query is released even when reading fails.
      cache.releaseContext(query);
    }
    return r;
  }

  /**
   * AutoCache: the rows read from the server go into the cache table of the same name through the
   * provider's staging table (TempTableInsertMode), the table made from the columns on first use and
   * rows of the same key replaced. A read of the whole table (no WHERE) replaces all its rows and
   * is the copy that CacheTolerance ages.
   */
  private void writeCache(DriverBase cache, ScriptResult r, String copied) throws Exception {
    // A column the script and the entity's metadata both declare is made once.
    Map<String, FieldRef> declared = new LinkedHashMap<>();
    // Names are keyed in lowercase and the first declaration wins, so "Id" and "ID" make one
    // column.
    for (Map<String, String> c : r.columns) {
      declared.putIfAbsent(c.get("name").toLowerCase(),
          new FieldRef.Builder().setName(c.get("name")).setDataType(c.get("xs:type")).setKey("true".equalsIgnoreCase(c.get("key"))).build());
    }
    FieldRef[] columns = declared.values().toArray(new FieldRef[0]);
    // Identity mapping: value i of a row goes to column i of the table.
    Integer[] mapping = new Integer[columns.length];
    for (int i = 0; i < columns.length; i++) {
      mapping[i] = i;
    }
    Vector<Vector> rows = new Vector<>();
    for (Map<String, Object> row : r.rows) {
      Vector<Object> values = new Vector<>();
      for (FieldRef c : columns) {
        values.add(QueryEvaluatorBase.get(row, c.getName()));
      }
      rows.add(values);
    }
    InsertOptions options = new InsertOptions();
    boolean whole = statement.getWhereClause() == null;
    if (whole) {
      options.mode = 2;
      options.flags = 1;
    }
    // An existing cache table is written under its own spelling. Otherwise the statement's name is
    // used and the table is made.
    TableRef table = cacheTable(cache);
    new TempTableInsertMode(cache, new WriterSettings(), 0).insertRows(new RowSetBuilder(connection, null).load(columns, rows).build(),
        table != null ? table : TableRef.builderWith(null, null, statement.getTableName()).build(), columns, mapping, options);
    if (whole) {
      // Only a whole read resets the age. A filtered read leaves the time of the last whole copy
      // as it was.
      ConnectionStringParser.put(connection.getLock(), copied, System.currentTimeMillis());
    }
  }

  /** The update count of an INSERT, UPDATE or DELETE; an INSERT's generated keys go to generatedKeys. */
  public int update() throws SQLException {
    try {
      // Offline is checked before Readonly, so an offline read-only connection reports Offline.
      if (connection.getBoolean("Offline", false)) {
        throw new SQLException("The connection is offline (Offline=true): INSERT, UPDATE and DELETE are refused.", "25006");
      }
      if (connection.getBoolean("Readonly", false)) {
        throw new SQLException("The connection is read-only (Readonly=true): INSERT, UPDATE and DELETE are refused.", "25006");
      }
      if (statement instanceof InsertStatement) {
        InsertStatement s = (InsertStatement) statement;
        List<Map<String, Object>> keys = new ArrayList<>();
        List<RequestParams> temp = new ArrayList<>();
        for (NodeList<Expression> row : s.getRows()) {
          Map<String, Object> inputs = new LinkedHashMap<>();
          RequestParams record = new RequestParams();
          for (int i = 0; i < row.size(); i++) {
            String name = s.getColumns().get(i).getName(), value = text(QueryEvaluatorBase.valueOf(row.get(i), null));
            inputs.put(name, value);
            record.set(name, value);
          }
          temp.add(record);
          // The suffix is compared in lowercase. A #temp table runs no script, so it yields no
          // generated keys.
          if (!s.getTableName().toLowerCase().endsWith("#temp")) {
            keys.addAll(run("POST", inputs, statement).rows);
          }
        }
        // The rows of a #temp table are kept for the connection until an INSERT names the table as a value.
        if (s.getTableName().toLowerCase().endsWith("#temp")) {
          // Rows append to those already kept under the connection's lock for the same table name,
          // in any case.
          List<RequestParams> rows = ConnectionStringParser.get(connection.getLock(), "temp:" + s.getTableName().toLowerCase(), new ArrayList<RequestParams>());
          rows.addAll(temp);
          ConnectionStringParser.put(connection.getLock(), "temp:" + s.getTableName().toLowerCase(), rows);
        }
        // The keys are whatever rows the POST scripts pushed. With nothing declared, every field
        // of them is a VARCHAR column.
        generatedKeys = result(new ArrayList<>(), keys, keys, null);
        // The count is the number of VALUES rows, not the number of rows the scripts returned.
        return s.getRows().size();
      }
      if (!(statement instanceof UpdateStatement || statement instanceof DeleteStatement)) {
        throw new SQLException("The statement returns rows; use executeQuery.", "07000");
      }
      QueryEvaluatorBase evaluator = new QueryEvaluatorBase(statement);
      // GET finds the rows to change, with the WHERE equalities as its inputs.
      ScriptResult found = select(evaluator, statement);
      List<String> keys = new ArrayList<>();
      // Key columns are those GET declares with key="true".
      for (Map<String, String> c : found.columns) {
        if ("true".equalsIgnoreCase(c.get("key"))) {
          keys.add(c.get("name"));
        }
      }
      List<Map<String, Object>> rows = evaluator.evaluate(found.rows, 0);
      for (Map<String, Object> row : rows) {
        // Each record is handed on as the statement with its keys for WHERE (and its SET values) and as inputs.
        BaseStatement one = (BaseStatement) statement.clone();
        one.setWhereClause(null);
        Map<String, Object> inputs = new LinkedHashMap<>();
        for (Map.Entry<String, Object> en : row.entrySet()) {
          // With no declared keys, every column of the row becomes a condition and an input.
          if (keys.isEmpty() || keys.contains(en.getKey())) {
            inputs.put(en.getKey(), text(en.getValue()));
            // Each key is compared as a string literal of its text.
            one.addWhereClause(new ComparisonExpression(new ColumnRef(statement.getTableRef(), en.getKey()), ComparisonOperator.EQUAL,
                new Literal(ValueType.STRING, text(en.getValue()))));
          }
        }
        if (statement instanceof UpdateStatement) {
          NodeList<ColumnRef> set = new NodeList<>();
          for (ColumnRef c : statement.getColumns()) {
            // SET expressions are evaluated against the matching row, so SET n = n + 1 uses each
            // row's own n.
            Object v = QueryEvaluatorBase.valueOf(((ColumnExpression) c).getExpression(), row);
            inputs.put(c.getName(), text(v));
            // A null SET value becomes a NULL literal rather than a string.
            set.add(new ColumnExpression(c.getTable(), c.getName(), new Literal(v == null ? ValueType.NULL : ValueType.STRING, text(v))));
          }
          one.setColumns(set);
        }
        // The script runs once per matching row.
        run(statement instanceof UpdateStatement ? "MERGE" : "DELETE", inputs, one);
      }
      // The count is the matched rows, whatever the scripts report.
      return rows.size();
    } catch (ProcessingException e) {
      throw error(e);
    } catch (RuntimeException e) {
      throw DriverUtils.toSQLException(e);
    }
  }

  /** The Id and keys of the records an INSERT made, or null. */
  public JdbcResultSet generatedKeys;

  /** The rows of a SELECT, each as the text of its columns. */
  public static RequestParams[] execute(BaseStatement query, ConnectionInfo connection) throws ProcessingException {
    List<RequestParams> rows = new ArrayList<>();
    try {
      JdbcResultSet rs = new SqlExecutor(connection, query).query(0);
      for (Object[] values : rs.rows) {
        RequestParams row = new RequestParams();
        for (int i = 0; i < values.length; i++) {
          row.set(rs.names.get(i), text(values[i]));
        }
        rows.add(row);
      }
    } catch (SQLException e) {
      // The cause is passed on when there is one, so the caller sees the error underneath.
      throw ErrorUtil.wrap(e.getCause() == null ? e : e.getCause());
    }
    return rows.toArray(new RequestParams[0]);
  }

  /** A server's error as an SQLException with its message; each field error (of a 422) is a next exception. */
  private static SQLException error(ProcessingException e) {
    SQLException x = new SQLException(e.getMessage(), "HY000", e);
    // Only an ApiException has details, and only those naming a field are chained.
    // setNextException appends, so they keep their order.
    for (ErrorDetail d : e instanceof ApiException ? ((ApiException) e).getDetails() : new ArrayList<ErrorDetail>()) {
      if (d.values.containsKey("field.name")) {
        x.setNextException(new SQLException(d.message, "22000"));
      }
    }
    return x;
  }

  /** Runs the table's script for the query, or with none, sys_data for the table. */
  private ScriptResult run(String method, Map<String, Object> inputs, BaseStatement query) throws ProcessingException {
    try {
      return ScriptEngine.run(connection, statement.getTableName(), method, inputs, query);
    } catch (SchemaException e) {
      // Only a missing table script falls back to sys_data; any other script error propagates.
      if (!"unknown_script".equals(e.getCode())) {
        throw e;
      }
      // The table goes in as the Table input. The caller's inputs map is changed too.
      inputs.put("Table", statement.getTableName());
      return ScriptEngine.run(connection, "sys_data", method, inputs, query);
    }
  }

  /**
   * Runs GET for the query with the WHERE's top-level col = value conditions as inputs; one on an
   * input the script declares that is none of its columns is the script's to use and is not
   * evaluated on the rows.
   */
  private ScriptResult select(QueryEvaluatorBase evaluator, BaseStatement query) throws ProcessingException {
    Map<String, Object> inputs = new LinkedHashMap<>();
    // Keys ignore case, so a script input matches a condition on the column in any case.
    Map<String, Expression> conditions = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    for (Expression e : evaluator.getConjuncts()) {
      // Only top-level column = value conditions with a non-null value become inputs. = NULL and
      // other operators stay for the evaluator.
      if (e instanceof ComparisonExpression && ((ComparisonExpression) e).getOperator() == ComparisonOperator.EQUAL
          && ((ComparisonExpression) e).getLeft() instanceof ColumnRef) {
        Object v = QueryEvaluatorBase.valueOf(((ComparisonExpression) e).getRight(), null);
        if (v != null) {
          inputs.put(((ColumnRef) ((ComparisonExpression) e).getLeft()).getName(), text(v));
          conditions.put(((ColumnRef) ((ComparisonExpression) e).getLeft()).getName(), e);
        }
      }
    }
    ScriptResult r;
    try {
      r = ScriptEngine.run(connection, statement.getTableName(), "GET", inputs, query);
    } catch (SchemaException e) {
      if (!"unknown_script".equals(e.getCode())) {
        throw e;
      }
      inputs.put("Table", statement.getTableName());
      r = ScriptEngine.run(connection, "sys_data", "GET", inputs, query);
      // sys_data's own attr is none of the table's; an entity has the columns its metadata lists, with their types.
      r.columns.clear();
      for (FieldRef c : ConnectionStringParser.getColumns(connection, statement.getTableName())) {
        r.columns.add(Map.of("name", c.getName(), "xs:type", ODataRestQuery.xsType(c), "key", String.valueOf(c.isKey())));
      }
    }
    for (Map<String, String> in : r.inputs) {
      // An input that is also a column is still filtered on the rows. For example, with WHERE Id =
      // 5 AND Term = 'x', where only Term is not a column, Id = 5 is still evaluated.
      if (conditions.containsKey(in.get("name")) && r.columns.stream().noneMatch(c -> c.get("name").equalsIgnoreCase(in.get("name")))) {
        evaluator.markApplied(conditions.get(in.get("name")));
      }
    }
    // Empty text in a column of another type than string is NULL.
    for (Map<String, String> c : r.columns) {
      // For example, "" in an int column becomes null, while a string column keeps "". replace
      // only changes a value equal to "".
      if (JdbcResultSet.sqlType(c.get("xs:type")) != Types.VARCHAR) {
        for (Map<String, Object> row : r.rows) {
          row.replace(c.get("name"), "", null);
        }
      }
    }
    return r;
  }

  /** The result's columns: the script's (or the selected ones), with its rows; a script that declares none has its rows' fields. */
  private static JdbcResultSet result(List<Map<String, String>> declared, List<Map<String, Object>> all, List<Map<String, Object>> rows,
      NodeList<ColumnRef> selected) throws SQLException {
    Map<String, Integer> types = new LinkedHashMap<>();
    for (Map<String, String> c : declared) {
      types.put(c.get("name"), JdbcResultSet.sqlType(c.get("xs:type")));
    }
    // Row fields are used only when nothing is declared. Each name's first-seen spelling is kept,
    // typed VARCHAR.
    for (Map<String, Object> row : declared.isEmpty() ? all : new ArrayList<Map<String, Object>>()) {
      for (String name : row.keySet()) {
        if (types.keySet().stream().noneMatch(name::equalsIgnoreCase)) {
          types.put(name, Types.VARCHAR);
        }
      }
    }
    JdbcResultSet rs = new JdbcResultSet();
    List<String> read = new ArrayList<>();
    for (ColumnRef c : selected == null ? new NodeList<ColumnRef>() : selected) {
      if (c.getAggregate() != null) {
        // COUNT gives INTEGER and SUM gives DECIMAL, under the aggregate's alias.
        rs.column(c.getAlias(), c.getAggregate().equals("COUNT") ? Types.INTEGER : Types.DECIMAL);
        read.add(c.getAlias());
        continue;
      }
      if (!c.getName().equals("*")) {
        // Lookup ignores case; an unknown column is SQLSTATE 42S22. The label is the alias, while
        // values are read under the declared spelling.
        String name = types.keySet().stream().filter(c.getName()::equalsIgnoreCase).findFirst()
            .orElseThrow(() -> new SQLException("No column " + c.getName() + ".", "42S22"));
        rs.column(c.getAlias(), types.get(name));
        read.add(name);
        continue;
      }
      // * expands to every column in declared order. It may repeat columns named beside it.
      types.forEach((name, type) -> {
        rs.column(name, type);
        read.add(name);
      });
    }
    // No selection, as for EXEC and generated keys, means every column.
    if (selected == null) {
      types.forEach((name, type) -> {
        rs.column(name, type);
        read.add(name);
      });
    }
    for (Map<String, Object> row : rows) {
      Object[] values = new Object[read.size()];
      for (int i = 0; i < values.length; i++) {
        values[i] = QueryEvaluatorBase.get(row, read.get(i));
      }
      rs.rows.add(values);
    }
    return rs;
  }

  /** A value as the text a script reads. */
  static String text(Object v) {
    // toPlainString avoids exponents: 1E+3 gives "1000", not "1E+3".
    return v == null ? null : v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
  }
}
