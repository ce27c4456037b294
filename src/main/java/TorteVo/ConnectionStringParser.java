package TorteVo;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Reads a connection string: "key=value;key2='quoted; value';key3=\"x\"".
 */
public class ConnectionStringParser {
  /**
   * Keys keep their case but are trimmed; a later duplicate replaces an earlier one. "a=1;
   * b='x;y'" gives a = "1", b = "x;y".
   */
  public static Hashtable parse(String connectionString) throws ProcessingException {
    Hashtable<String, String> parts = new Hashtable<>();
    int i = 0, n = connectionString.length();
    while (i < n) {
      int eq = connectionString.indexOf('=', i);
      if (eq < 0) {
        // Trailing text with no '=' fails unless it is blank, so a final ';' or trailing spaces
        // are allowed.
        if (!connectionString.substring(i).trim().isEmpty()) {
          throw new ProcessingException("connection_string", "Expected key=value at position " + i + " of the connection string.");
        }
        break;
      }
      String key = connectionString.substring(i, eq).trim();
      StringBuilder value = new StringBuilder();
      i = eq + 1;
      while (i < n && connectionString.charAt(i) == ' ') i++;
      if (i < n && (connectionString.charAt(i) == '\'' || connectionString.charAt(i) == '"')) {
        char quote = connectionString.charAt(i++);
        // A doubled quote stands for one quote character inside the value.
        while (i < n && (connectionString.charAt(i) != quote || (i + 1 < n && connectionString.charAt(i + 1) == quote))) {
          // Skips the first quote of a pair: 'it''s' gives it's.
          if (connectionString.charAt(i) == quote) i++;
          value.append(connectionString.charAt(i++));
        }
        // The end was reached without a closing quote.
        if (i >= n) {
          throw new ProcessingException("connection_string", "Unterminated quoted value for '" + key + "' in the connection string.");
        }
        // Anything between the closing quote and the next ';' is discarded.
        i = connectionString.indexOf(';', i);
        i = i < 0 ? n : i + 1;
      } else {
        int semi = connectionString.indexOf(';', i);
        value.append(connectionString, i, semi < 0 ? n : semi);
        i = semi < 0 ? n : semi + 1;
      }
      // A key left empty, as in "=x", is dropped.
      if (!key.isEmpty()) {
        parts.put(key, value.toString());
      }
    }
    return parts;
  }

  /** A value cached for the connection whose lock (its ConnectionInfo) is given, or defaultValue. */
  @SuppressWarnings("unchecked")
  public static <T> T get(Object lock, String key, T defaultValue) {
    // lock must be a ConnectionInfo; a stored value of another type fails where the caller uses it
    // as T.
    Object value = ((ConnectionInfo) lock).cache.get(key);
    return value == null ? defaultValue : (T) value;
  }

  public static void put(Object lock, String key, Object value) {
    ((ConnectionInfo) lock).cache.put(key, value);
  }

  public static void remove(Object lock, String key) {
    ((ConnectionInfo) lock).cache.remove(key);
  }

  /**
   * Reads a comparison "column op value" of the schema: the column (and its path, the property
   * named) into left, the value as text into right. False for any other form or a NULL value.
   */
  public static boolean resolveField(ComparisonExpression comparison, FieldMatch left, FieldMatch right, ColumnCollection schema,
      ComparisonOperator operator, String pathProperty) {
    // Only a plain column on the left and a non-column on the right qualify: "Name = 'x'" does,
    // "Name = Other" does not.
    if (!(comparison.getLeft() instanceof ColumnRef) || ((ColumnRef) comparison.getLeft()).isExpression() || comparison.getRight() instanceof ColumnRef) {
      return false;
    }
    left.field = schema.getByName(((ColumnRef) comparison.getLeft()).getName());
    if (left.field == null) {
      return false;
    }
    left.value = left.field.get(pathProperty);
    try {
      // A right side that fails to evaluate makes this return false rather than throw.
      right.value = SqlExecutor.text(QueryEvaluatorBase.valueOf(comparison.getRight(), null));
    } catch (ProcessingException e) {
      return false;
    }
    return right.value != null;
  }

  /** A connection property that must be given. */
  public static String getValue(ConnectionInfo settings, String name) throws ProcessingException {
    String value = settings.get(name);
    if (PlatformUtil.isEmpty(value)) {
      throw ErrorUtil.create("The connection property '" + name + "' is required.");
    }
    return value;
  }

  /** Sets the connection's request settings (Timeout) in params. */
  public static void applyTo(RequestParams params, ConnectionInfo settings) {
    // Without Timeout, params keeps whatever timeout it already has.
    if (!PlatformUtil.isEmpty(settings.get("Timeout"))) {
      params.set("timeout", settings.get("Timeout"));
    }
  }

  /** Whether tables are listed in the order of their names. */
  public static boolean isOrdered(ConnectionInfo settings) {
    return true;
  }

  /** The table of that name (ignoring case) from the connection's table list; null, or with required an error, if there is none. */
  public static TableMeta findTable(ConnectionInfo settings, String catalog, String schema, String name, boolean required, boolean refresh)
      throws ProcessingException {
    List<TableMeta> tables;
    // The table list is built once per connection and cached under "tables" until refresh is asked
    // for; the lock keeps two requests from listing at once.
    synchronized (settings.getLock()) {
      tables = get(settings.getLock(), "tables", null);
      if (tables == null || refresh) {
        tables = new java.util.ArrayList<>();
        for (Map<String, Object> row : run(isOData(settings) ? new ODataTableGenerator() : new SchemaTableGenerator(), settings, null)) {
          tables.add(TableMeta.from(row));
        }
        put(settings.getLock(), "tables", tables);
      }
    }
    // The list is read outside the lock; a refresh replaces it with a new list and never changes
    // the old one.
    for (TableMeta t : tables) {
      if (t.getName().equalsIgnoreCase(name)) {
        // Only a table that is found can have a schema file written.
        writeOnUse(settings, t.getName());
        return t;
      }
    }
    if (required) {
      throw ErrorUtil.create("The table '" + name + "' does not exist.");
    }
    return null;
  }

  /**
   * With GenerateSchemaFiles=OnUse, a table with no script yet gets its schema file Location/Schema/name.rsd, written by
   * the CreateSchema procedure (which sets _ignore_generateschemafiles while it looks the table up).
   */
  private static void writeOnUse(ConnectionInfo settings, String table) throws ProcessingException {
    // The flag check keeps the lookup made by CreateSchema from starting CreateSchema again.
    if (Settings.matches(settings.get("GenerateSchemaFiles"), "OnUse") && !settings.getBoolean("_ignore_generateschemafiles", false)
        && ScriptEngine.describe(settings, table, false) == null) {
      // Location "data" and schema "Default" give "data/Default/Orders.rsd"; an unset Location
      // makes the path relative.
      java.io.File file = new java.io.File(new java.io.File(PlatformUtil.coalesce(settings.get("Location"), ""), ConnectionUtil.getSchema(settings)), table + ".rsd");
      Map<String, String> inputs = new java.util.HashMap<>();
      inputs.put("TableName", table);
      inputs.put("FileName", file.getPath());
      ScriptEngine.run(settings, "CreateSchema", null, inputs, null);
    }
  }

  /** The columns of the table as an array. */
  public static FieldRef[] resolveFields(ConnectionInfo settings, String table) throws ProcessingException {
    return getColumns(settings, table).toArray(new FieldRef[0]);
  }

  /**
   * The text of a table's schema script (.rsd): an info with the table's title, description and (withTableProperties)
   * the other:* values of params, an attr per field (with its other:* properties if withFieldProperties), and per
   * method with an op a script that calls it. The GETDELETED method is left out when getDeletedOp is null.
   */
  public static String generateSchema(TableMeta table, FieldRef[] fields, RequestParams params, String getOp, String postOp, String mergeOp,
      String deleteOp, String getDeletedOp, boolean withFieldProperties, boolean withTableProperties) {
    StringBuilder s = new StringBuilder("<rsb:script xmlns:rsb=\"urn:schema-script\">\n  <rsb:info");
    attribute(s, "title", table.getName());
    attribute(s, "desc", table.get("Description"));
    for (String name : params.names()) {
      // Only names with a colon, such as other:x, are written, and only with withTableProperties.
      if (withTableProperties && name.contains(":")) {
        attribute(s, name, params.get(name));
      }
    }
    s.append(">\n");
    for (FieldRef f : fields) {
      s.append("    <attr");
      attribute(s, "name", f.getName());
      attribute(s, "xs:type", f.getType());
      // False key and readonly flags are left out, as attribute skips null.
      attribute(s, "key", f.isKey() ? "true" : null);
      attribute(s, "readonly", f.isReadOnly() ? "true" : null);
      attribute(s, "desc", f.get("Description"));
      for (String name : f.getPropertyNames()) {
        if (withFieldProperties && name.contains(":")) {
          attribute(s, name, f.get(name));
        }
      }
      s.append(" />\n");
    }
    s.append("  </rsb:info>\n");
    // Pairs of method name and op; a method whose op is null or empty gets no script.
    String[] ops = {"GET", getOp, "POST", postOp, "MERGE", mergeOp, "DELETE", deleteOp, "GETDELETED", getDeletedOp};
    for (int i = 0; i < ops.length; i += 2) {
      if (!PlatformUtil.isEmpty(ops[i + 1])) {
        // Op names are XML-escaped; the method names are fixed text.
        s.append("  <rsb:script method=\"").append(ops[i]).append("\">\n    <rsb:call op=\"").append(FeedFormatter.xml(ops[i + 1]))
            .append("\"><rsb:push /></rsb:call>\n  </rsb:script>\n");
      }
    }
    return s.append("</rsb:script>\n").toString();
  }

  private static void attribute(StringBuilder s, String name, String value) {
    // A null value writes no attribute at all, not an empty one.
    if (value != null) {
      s.append(' ').append(name).append("=\"").append(FeedFormatter.xml(value)).append('"');
    }
  }

  /** The columns of the table, listed once per connection. */
  public static ColumnCollection getColumns(ConnectionInfo settings, String table) throws ProcessingException {
    // Keyed by the lower-case name, so "Orders" and "orders" share one entry.
    String key = "columns:" + table.toLowerCase();
    synchronized (settings.getLock()) {
      ColumnCollection columns = get(settings.getLock(), key, null);
      if (columns == null) {
        columns = new ColumnCollection();
        for (Map<String, Object> row : run(isOData(settings) ? new ODataColumnBuilder() : new SwaggerColumnBuilder(), settings, table)) {
          columns.add(FieldRef.from(row));
        }
        put(settings.getLock(), key, columns);
      }
      // The cached collection itself is returned, so a change by one caller reaches every later
      // caller.
      return columns;
    }
  }

  /** Whether the connection reads an OData service (Schema=OData or ODataV4) rather than the REST endpoint's swagger. */
  private static boolean isOData(ConnectionInfo settings) {
    return ConnectionUtil.isOdata(settings) || ConnectionUtil.isOdataV4(settings);
  }

  private static List<Map<String, Object>> run(MetadataProvider op, ConnectionInfo settings, String table) throws ProcessingException {
    // A fresh store per call, holding only the connection and TableName.
    MemoryStore store = new MemoryStore();
    store.put("connection", settings);
    store.put("TableName", table);
    op.execute(store);
    return store.getRows();
  }

  /** How a value of a column of that type is written to JSON: ValueKind.NUMBER, BOOLEAN or the given kind. */
  public static int resolveValueType(String typeName, int kind) {
    String t = Settings.valueOrDefault(typeName, "").toLowerCase();
    // The whole name must match: "int32", "integer" and "decimal" give NUMBER, "bigint" does not.
    if (t.matches("int.*|long|short|byte|double|float|decimal|number|integer")) {
      return ValueKind.NUMBER;
    }
    // "boolean" gives BOOLEAN; "string" gives the kind passed in.
    return t.startsWith("bool") ? ValueKind.BOOLEAN : kind;
  }
}
