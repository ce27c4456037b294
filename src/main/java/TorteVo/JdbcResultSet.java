/*
 * Holds column names, java.sql.Types codes and row arrays, and shows them as a forward-only,
 * read-only ResultSet through a dynamic Proxy whose calls all land in invoke. invoke answers
 * cursor and status methods from the row counter and the closed flag. A getter called with a
 * column index or label not matched there goes through index and then convert, and wasNull records
 * the result. convert turns the stored value into the getter's return type, or for a plain
 * getObject into the class of the column's SQL type. getMetaData builds a second proxy over the
 * same name and type lists.
 */
package TorteVo;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.*;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

/** The rows of a result as a java.sql.ResultSet (a Proxy); the methods not used answer as for an empty or unsupported feature. */
public final class JdbcResultSet implements InvocationHandler {
  /**
   * The three lists are package-visible so JdbcStatement can fill and copy them directly; each row
   * array is indexed by column position, in the order of names and types.
   */
  final List<String> names = new ArrayList<>();
  final List<Integer> types = new ArrayList<>();
  final List<Object[]> rows = new ArrayList<>();
  private Statement statement;
  /**
   * Zero-based cursor: -1 before the first next, rows.size() or more once past the end.
   */
  private int row = -1;
  private boolean wasNull;
  private boolean closed;

  public JdbcResultSet column(String name, int sqlType) {
    names.add(name);
    types.add(sqlType);
    return this;
  }

  /**
   * Each call makes a new proxy over this handler's state, so proxies from one handler share one
   * cursor, and the last statement given wins.
   */
  public ResultSet create(Statement statement) {
    this.statement = statement;
    return (ResultSet) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ResultSet.class }, this);
  }

  /** The java.sql.Types code of a script's xs:type. */
  public static int sqlType(String xsType) {
    // A null type reads as "string", and unknown names fall back to VARCHAR; matching ignores
    // case, so "DateTime" becomes "datetime" and then TIMESTAMP.
    String t = xsType == null ? "string" : xsType.toLowerCase(Locale.ROOT);
    switch (t) {
      case "int": case "integer": case "short": case "byte": return Types.INTEGER;
      case "long": return Types.BIGINT;
      case "double": case "float": return Types.DOUBLE;
      case "decimal": case "number": return Types.DECIMAL;
      case "bool": case "boolean": return Types.BOOLEAN;
      case "date": return Types.DATE;
      case "time": return Types.TIME;
      case "datetime": case "timestamp": return Types.TIMESTAMP;
      case "binary": case "base64": case "varbinary": return Types.VARBINARY;
      default: return Types.VARCHAR;
    }
  }

  /**
   * An Integer is a 1-based index turned 0-based; anything else is a label matched ignoring case,
   * and the first match wins. With columns [Id, Name], 2 and "name" both give 1, while 3 throws
   * 07009.
   */
  private int index(Object col) throws SQLException {
    if (col instanceof Integer) {
      int i = (Integer) col;
      if (i < 1 || i > names.size()) {
        throw new SQLException("Column index " + i + " is out of range.", "07009");
      }
      return i - 1;
    }
    for (int i = 0; i < names.size(); i++) {
      if (names.get(i).equalsIgnoreCase((String) col)) {
        return i;
      }
    }
    throw new SQLException("No column " + col + ".", "42S22");
  }

  @Override
  public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
    String n = m.getName();
    switch (n) {
      // The counter moves before the test and keeps growing past the end: with 2 rows, calls give
      // true, true, false, leaving row at 2.
      case "next": return ++row < rows.size();
      case "close": closed = true; return null;
      case "isClosed": return closed;
      case "wasNull": return wasNull;
      case "getMetaData": return metaData();
      case "findColumn": return index(args[0]) + 1;
      case "getStatement": return statement;
      // Gives the 1-based row number, or 0 when the cursor is before the first row or after the
      // last.
      case "getRow": return row >= 0 && row < rows.size() ? row + 1 : 0;
      case "getType": return ResultSet.TYPE_FORWARD_ONLY;
      case "getConcurrency": return ResultSet.CONCUR_READ_ONLY;
      case "getFetchDirection": return ResultSet.FETCH_FORWARD;
      case "getHoldability": return ResultSet.CLOSE_CURSORS_AT_COMMIT;
      // An empty result is neither before the first row nor after the last.
      case "isBeforeFirst": return row < 0 && !rows.isEmpty();
      case "isAfterLast": return row >= rows.size() && !rows.isEmpty();
      case "unwrap": return proxy;
      case "isWrapperFor": return ((Class<?>) args[0]).isInstance(proxy);
      case "hashCode": return System.identityHashCode(proxy);
      case "equals": return proxy == args[0];
      case "toString": return "ResultSet" + names;
      case "getWarnings": case "clearWarnings": case "setFetchSize": case "setFetchDirection": return null;
      case "getFetchSize": return 0;
      default:
    }
    // Only getters not answered by name above reach here; they need the cursor on a row of an open
    // result.
    if (n.startsWith("get") && args != null && args.length >= 1 && (args[0] instanceof Integer || args[0] instanceof String)) {
      if (closed || row < 0 || row >= rows.size()) {
        throw new SQLException("The cursor is not on a row.", "24000");
      }
      int i = index(args[0]);
      Object v = rows.get(row)[i];
      wasNull = v == null;
      // getObject(col, Class) uses the class asked for; other getters use their declared return
      // type, e.g. int.class for getInt and Object.class for getObject(col).
      Class<?> target = n.equals("getObject") && args.length == 2 && args[1] instanceof Class ? (Class<?>) args[1] : m.getReturnType();
      try {
        // Only a plain getObject passes the column's SQL type, so the stored type picks the class;
        // every other getter passes 0 and its target decides.
        return convert(v, n.equals("getObject") && target == Object.class ? types.get(i) : 0, target);
      } catch (SQLException e) {
        throw e;
      } catch (Exception e) {
        throw new SQLException("Cannot read column " + names.get(i) + " as " + target.getSimpleName() + ": " + e.getMessage(), "22018", e);
      }
    }
    throw new SQLFeatureNotSupportedException(n + " is not supported.");
  }

  /** A script's value (mostly text) as the type a getter asks for, or by the column's type for getObject. */
  static Object convert(Object v, int sqlType, Class<?> target) throws Exception {
    // A nonzero SQL type replaces the target, e.g. BIGINT gives Long.class and an unlisted code
    // gives String.class.
    if (sqlType != 0) {
      target = sqlType == Types.INTEGER ? Integer.class : sqlType == Types.BIGINT ? Long.class : sqlType == Types.DOUBLE ? Double.class
          : sqlType == Types.DECIMAL ? BigDecimal.class : sqlType == Types.BOOLEAN ? Boolean.class : sqlType == Types.DATE ? Date.class
          : sqlType == Types.TIME ? Time.class : sqlType == Types.TIMESTAMP ? Timestamp.class : sqlType == Types.VARBINARY ? byte[].class : String.class;
    }
    if (v == null) {
      // a primitive getter gives the type's zero (false), read from a new array of it
      return target.isPrimitive() ? java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(target, 1), 0) : null;
    }
    // Byte arrays become Base64 text first, so text and number targets see the encoded form.
    String s = v instanceof byte[] ? Base64.getEncoder().encodeToString((byte[]) v) : v.toString();
    if (target == String.class || target == Object.class) {
      // Object returns the stored value itself; String returns its text.
      return target == Object.class ? v : s;
    } else if (target == BigDecimal.class) {
      return v instanceof BigDecimal ? v : BigDecimalParser.parseBigDecimal(s, null);
    } else if (target == int.class || target == Integer.class) {
      // intValue drops any fraction (12.9 gives 12) and keeps only the low-order bits of a value
      // too large for an int.
      return BigDecimalParser.parseBigDecimal(s, BigDecimal.ZERO).intValue();
    } else if (target == long.class || target == Long.class) {
      return BigDecimalParser.parseBigDecimal(s, BigDecimal.ZERO).longValue();
    } else if (target == short.class || target == byte.class) {
      // A byte goes through short first, so 300 stays 300 as a short but becomes 44 as a byte.
      short x = BigDecimalParser.parseBigDecimal(s, BigDecimal.ZERO).shortValue();
      return target == short.class ? (Object) x : (byte) x;
    } else if (target == double.class || target == Double.class || target == float.class) {
      double d = BigDecimalParser.parseBigDecimal(s, BigDecimal.ZERO).doubleValue();
      return target == float.class ? (Object) (float) d : d;
    } else if (target == boolean.class || target == Boolean.class) {
      // Only "true" in any case, or "1", is true; "yes" or "2" is false.
      return s.equalsIgnoreCase("true") || s.equals("1");
    } else if (target == Timestamp.class) {
      // The 'T' between date and time becomes a space, and a trailing Z or ±hh:mm offset is
      // dropped without shifting the time, so valueOf sees the yyyy-mm-dd hh:mm:ss form.
      return v instanceof Timestamp ? v : Timestamp.valueOf(s.replace('T', ' ').replaceAll("(Z|[+-]\\d\\d:\\d\\d)$", ""));
    } else if (target == Date.class) {
      // Longer text keeps its first 10 characters, the yyyy-mm-dd part of a timestamp.
      return v instanceof Date ? v : Date.valueOf(s.length() > 10 ? s.substring(0, 10) : s);
    } else if (target == Time.class) {
      // For text with a 'T', the 8 characters after it are used as hh:mm:ss.
      return v instanceof Time ? v : Time.valueOf(s.length() > 8 && s.contains("T") ? s.substring(s.indexOf('T') + 1, s.indexOf('T') + 9) : s);
    } else if (target == byte[].class || target == java.io.InputStream.class || target == Blob.class) {
      // Text is decoded as Base64 unless the stored value is already bytes; an InputStream target
      // gets a stream over those bytes.
      byte[] b = v instanceof byte[] ? (byte[]) v : Base64.getDecoder().decode(s);
      return target == byte[].class ? b : new ByteArrayInputStream(b);
    } else if (target == Clob.class || target == NClob.class) {
      return new CharArrayClob(s.toCharArray());
    } else if (target == java.io.Reader.class) {
      return new StringReader(s);
    }
    throw new SQLFeatureNotSupportedException("Reading a column as " + target.getName() + " is not supported.");
  }

  private ResultSetMetaData metaData() {
    // Each call builds a new proxy that reads the live lists; its column arguments are 1-based
    // indexes resolved by index.
    return (ResultSetMetaData) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ResultSetMetaData.class }, (p, m, a) -> {
      switch (m.getName()) {
        case "getColumnCount": return names.size();
        case "getColumnName": case "getColumnLabel": return names.get(index(a[0]));
        case "getColumnType": return types.get(index(a[0]));
        case "getColumnTypeName": return JDBCType.valueOf(types.get(index(a[0]))).getName();
        case "getColumnClassName": return Object.class.getName();
        // Both report 2000 for VARCHAR columns and 38 for any other type.
        case "getColumnDisplaySize": case "getPrecision": return types.get(index(a[0])) == Types.VARCHAR ? 2000 : 38;
        case "isNullable": return ResultSetMetaData.columnNullable;
        case "isSigned": return types.get(index(a[0])) != Types.VARCHAR;
        case "getTableName": case "getSchemaName": case "getCatalogName": return "";
        case "unwrap": return p;
        case "hashCode": return System.identityHashCode(p);
        case "equals": return p == a[0];
        default:
      }
      // Methods not listed answer false, 0, "" or null by return type, so isAutoIncrement, for
      // one, gives false.
      Class<?> t = m.getReturnType();
      return t == boolean.class ? (Object) false : t == int.class ? (Object) 0 : t == String.class ? "" : null;
    });
  }

}
