/*
 * Plays Statement, PreparedStatement and CallableStatement with one handler behind a
 * CallableStatement proxy; create parses the SQL once for prepared use. invoke refuses every call
 * except close and isClosed once the statement or its connection is closed, then dispatches by
 * method name. Each execution goes through execute and SqlExecutor: a subquery or EXEC yields a
 * JdbcResultSet, and anything else yields an update count and generated keys. Indexed setters bind
 * the parsed statement's parameters. Getters read the last row of an EXEC result as
 * CallableStatement outputs.
 */
package TorteVo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.*;
import java.util.ArrayList;
import java.util.List;

/**
 * Statement, PreparedStatement ('?' parameters, bound by type) and CallableStatement (EXEC, CALL,
 * {call p(?)}) in one handler behind a Proxy; methods it does not use answer as unsupported.
 */
public final class JdbcStatement implements InvocationHandler {
  private final Connection connection;
  private final ConnectionInfo info;
  private final BaseStatement prepared;
  private final List<Object[]> batch = new ArrayList<>();
  /**
   * execute resets result, generated, outputs and updateCount on every run; self is the proxy that
   * result sets return from getStatement.
   */
  private ResultSet result;
  private JdbcResultSet generated;
  private ResultSet outputs;
  private int updateCount = -1;
  private int maxRows;
  private boolean closed;
  private Statement self;

  private JdbcStatement(Connection connection, ConnectionInfo info, BaseStatement prepared) {
    this.connection = connection;
    this.info = info;
    this.prepared = prepared;
    // The connection's MaxRows (-1: no limit) is the statement's max-rows limit until setMaxRows.
    this.maxRows = Math.max(0, info.getInt("MaxRows", 0));
  }

  /** A Statement (sql null) or a PreparedStatement / CallableStatement of the SQL. */
  public static CallableStatement create(Connection connection, ConnectionInfo info, String sql) throws SQLException {
    // A null SQL makes a plain Statement with no parameters; a parse error is thrown before any
    // proxy exists.
    JdbcStatement h = new JdbcStatement(connection, info, sql == null ? null : SqlParser.parse(sql));
    h.self = (CallableStatement) Proxy.newProxyInstance(JdbcStatement.class.getClassLoader(), new Class<?>[] { CallableStatement.class }, h);
    return (CallableStatement) h.self;
  }

  @Override
  public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
    String n = m.getName();
    int argc = args == null ? 0 : args.length;
    if (closed && !n.equals("isClosed") && !n.equals("close")) {
      throw new SQLException("The statement is closed.", "HY010");
    }
    if (connection.isClosed() && !n.equals("isClosed") && !n.equals("close")) {
      throw new SQLException("The connection is closed.", "08003");
    }
    switch (n) {
      case "executeQuery": case "executeUpdate": case "execute": case "executeLargeUpdate":
        // A SQL argument is parsed fresh and run without touching the prepared parameters; with no
        // argument, the prepared statement runs with its current bindings.
        BaseStatement s = argc > 0 ? SqlParser.parse((String) args[0]) : prepared;
        if (s == null) {
          throw new SQLException("No SQL to execute.", "07000");
        }
        boolean rows = s instanceof SubQueryNode || s instanceof ExecStatement;
        execute(s);
        if (n.equals("executeQuery") && !rows) {
          throw new SQLException("The statement returns no rows.", "07000");
        }
        // execute reports whether rows came back, and executeUpdate returns -1 after a query.
        return n.equals("execute") ? rows : n.equals("executeQuery") ? result : n.equals("executeLargeUpdate") ? (Object) (long) updateCount : updateCount;
      case "getResultSet": return result;
      // With no generated keys this gives an empty result with no columns rather than null.
      case "getGeneratedKeys": return (generated == null ? new JdbcResultSet() : generated).create(self);
      case "getUpdateCount": return updateCount;
      // Drops the current results and reports none, so a loop over results ends after the first
      // one.
      case "getMoreResults": result = null; updateCount = -1; return false;
      // The new limit is narrowed to an int through intValue.
      case "setMaxRows": case "setLargeMaxRows": maxRows = ((Number) args[0]).intValue(); return null;
      case "getMaxRows": return maxRows;
      case "getLargeMaxRows": return (long) maxRows;
      case "close": closed = true; return null;
      case "isClosed": return closed;
      case "getConnection": return connection;
      case "clearParameters": for (SqlValue p : params()) { p.bind(null, false); } return null;
      // Snapshots the current parameter values, so later setters do not change queued entries.
      case "addBatch": batch.add(bound()); return null;
      case "clearBatch": batch.clear(); return null;
      // Each snapshot is rebound in order and run; the batch is cleared only after every entry
      // succeeds, so a failure leaves it intact.
      case "executeBatch":
        int[] counts = new int[batch.size()];
        for (int i = 0; i < counts.length; i++) {
          for (int j = 0; j < params().size(); j++) {
            params().get(j).bind(batch.get(i)[j], true);
          }
          execute(prepared);
          counts[i] = updateCount;
        }
        batch.clear();
        return counts;
      case "registerOutParameter": case "setFetchSize": case "setQueryTimeout": case "setEscapeProcessing": case "setPoolable":
      case "clearWarnings": case "setCursorName": case "setFetchDirection": case "closeOnCompletion": case "getWarnings": return null;
      case "getFetchSize": case "getQueryTimeout": return 0;
      case "getResultSetType": return ResultSet.TYPE_FORWARD_ONLY;
      case "getResultSetConcurrency": return ResultSet.CONCUR_READ_ONLY;
      case "wasNull": return outputs != null && outputs.wasNull();
      case "unwrap": return proxy;
      case "isWrapperFor": return ((Class<?>) args[0]).isInstance(proxy);
      case "hashCode": return System.identityHashCode(proxy);
      case "equals": return proxy == args[0];
      case "toString": return prepared == null ? "Statement" : prepared.getQuery();
      default:
    }
    // The index is 1-based and checked against the parameter count: with 2 parameters,
    // setString(3, "x") throws 07009. setNull ignores its type argument.
    if (n.startsWith("set") && argc >= 2 && args[0] instanceof Integer) {
      int i = (Integer) args[0];
      if (i < 1 || i > params().size()) {
        throw new SQLException("Parameter index " + i + " is out of range (1.." + params().size() + ").", "07009");
      }
      params().get(i - 1).bind(n.equals("setNull") ? null : value(args[1]), true);
      return null;
    }
    if (n.startsWith("get") && argc >= 1 && outputs != null) {
      // An output of EXEC: the column of that name (or index) in the procedure's last row.
      try {
        // Calls the same ResultSet method on outputs, which is already on the last row; the cause
        // is unwrapped so the caller gets the SQLException itself.
        return ResultSet.class.getMethod(n, m.getParameterTypes()).invoke(outputs, args);
      } catch (java.lang.reflect.InvocationTargetException e) {
        throw e.getCause();
      }
    }
    throw new SQLFeatureNotSupportedException(n + " is not supported.");
  }

  private List<SqlValue> params() {
    // With no prepared statement the list is empty, so every indexed setter fails its range check.
    return prepared == null ? new ArrayList<>() : prepared.getParseContext().getParameters();
  }

  private Object[] bound() {
    Object[] values = new Object[params().size()];
    for (int i = 0; i < values.length; i++) {
      values[i] = params().get(i).getValue();
    }
    return values;
  }

  /** A bound value as the script reads it: streams and LOBs are read into text or bytes. */
  private static Object value(Object v) throws Exception {
    // Blobs become streams first; streams and byte arrays become Base64 text, a Clob is read
    // through its character stream, and a Reader is read in 4096-character chunks until read
    // returns 0 or less.
    if (v instanceof Blob) {
      v = new BlobToStreamConverter().convert(v, new ConversionContext(Types.BLOB));
    }
    if (v instanceof InputStream) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ((InputStream) v).transferTo(out);
      return java.util.Base64.getEncoder().encodeToString(out.toByteArray());
    } else if (v instanceof byte[]) {
      return java.util.Base64.getEncoder().encodeToString((byte[]) v);
    } else if (v instanceof Clob) {
      v = ((Clob) v).getCharacterStream();
    }
    if (v instanceof Reader) {
      StringBuilder b = new StringBuilder();
      char[] buf = new char[4096];
      for (int k; (k = ((Reader) v).read(buf)) > 0;) {
        b.append(buf, 0, k);
      }
      return b.toString();
    }
    return v;
  }

  private void execute(BaseStatement s) throws SQLException {
    info.getLog().log(1, "EXEC", "Executing query: " + s.getQuery());
    SqlExecutor executor = new SqlExecutor(info, s);
    // Results from the last run are cleared before query or update is called, so a failure there
    // leaves none behind.
    result = null;
    outputs = null;
    updateCount = -1;
    generated = null;
    if (s instanceof SubQueryNode || s instanceof ExecStatement) {
      JdbcResultSet rs = executor.query(maxRows);
      result = rs.create(self);
      // The last row goes into a separate result already moved onto it, so output getters read it
      // while the caller's cursor on result stays independent; with 3 rows, outputs read row 3.
      if (s instanceof ExecStatement && !rs.rows.isEmpty()) {
        JdbcResultSet last = new JdbcResultSet();
        last.names.addAll(rs.names);
        last.types.addAll(rs.types);
        last.rows.add(rs.rows.get(rs.rows.size() - 1));
        outputs = last.create(null);
        outputs.next();
      }
    } else {
      // On this path result stays null and the count and keys come from the executor.
      updateCount = executor.update();
      generated = executor.generatedKeys;
    }
  }
}
