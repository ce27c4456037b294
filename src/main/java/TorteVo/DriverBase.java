package TorteVo;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.function.Supplier;

/**
 * The provider of a cache database: a generic JDBC provider over the java.sql.Connection that
 * open() makes from the connection's CacheDriver and CacheConnection. Columns, tables and keys come
 * from DatabaseMetaData, identifiers are quoted by getQuoteSettings(), tables are created from the
 * type table of getDataTypes() and filled, merged and dropped through JDBC. A dialect
 * (AccessProvider, TeradataDataProvider, ...) overrides what its database does otherwise.
 */
public class DriverBase implements Dialect, TableCatalog {
  protected Connection connection;
  protected ConnectionInfo connectionContext;
  protected MetadataResult metadata;
  protected int timestampMode;
  protected DriverOptions options;
  protected QueryListener queryListener;
  private SchemaModifier schemaModifier;
  private int fetchSize;

  public DriverBase(ConnectionInfo properties) {
    this.connectionContext = properties;
  }

  /**
   * The provider of the connection's cache database (AutoCache, Offline): the dialect whose
   * recogniser takes the CacheDriver name or the CacheConnection URL, else this generic base. With
   * no CacheConnection, the cache is the embedded H2 file database AcumaticaCache in CacheLocation.
   */
  public static DriverBase forCache(ConnectionInfo info) {
    if (PlatformUtil.isEmpty(info.get("CacheConnection"))) {
      info.setSetting("CacheConnection", "jdbc:h2:" + OAuthSettings.file(info, "CacheLocation").getAbsolutePath() + "/AcumaticaCache");
    }
    for (String name : new String[] {info.get("CacheDriver"), info.get("CacheConnection")}) {
      if (AccessProvider.supportsDriver(name)) {
        return new AccessProvider(info);
      }
      if (AlloyDbDriver.isAlloyDbDriver(name)) {
        return new AlloyDbDriver(info);
      }
      if (CouchbaseSyncDatabase.isCouchbaseDriver(name)) {
        return new CouchbaseSyncDatabase(info);
      }
      if (DynamicsCrmTypeInfo.isDynamicsCrmUrl(name)) {
        return new DynamicsCrmTypeInfo(info);
      }
      if (SqlTypeInfoProvider.isSalesforce(name)) {
        return new SqlTypeInfoProvider(info);
      }
      if (TeradataDataProvider.isTeradataDriver(name)) {
        return new TeradataDataProvider(info);
      }
      if (CsvDataAccess.accepts(name)) {
        return new CsvDataAccess(info, info.getProperties());
      }
    }
    return new DriverBase(info);
  }

  public String getProviderName() {
    return "JDBC";
  }

  public MetadataResult getMetadata() {
    if (metadata == null) {
      metadata = new MetadataResult();
    }
    return metadata;
  }

  /** The properties the driver gets before those of the connection string. */
  public Hashtable getDefaultProperties() {
    return new Hashtable();
  }

  /**
   * Opens the database: CacheConnection is parsed, made into a URL and handed with the properties
   * to the CacheDriver (or to the driver DriverManager finds for the URL).
   */
  public void open() throws Exception {
    if (connection != null) {
      return;
    }
    HashMap<String, String> properties = new HashMap<>();
    Hashtable defaults = getDefaultProperties();
    if (defaults != null) {
      properties.putAll(defaults);
    }
    properties.putAll(parseConnectionString(connectionContext.get("CacheConnection")));
    String url = buildConnectionString(properties);
    connection = connect(url, connectionContext.get("CacheDriver"), properties).open(url, properties);
    initialize(true);
  }

  /** The key/value pairs of a connection string; a JDBC URL has none of its own and goes to the driver whole. */
  protected Hashtable parseConnectionString(String connectionString) throws Exception {
    return new Hashtable();
  }

  protected String buildConnectionString(HashMap<String, String> properties) throws Exception {
    return connectionContext.get("CacheConnection");
  }

  protected DriverConnection connect(String url, String className, HashMap<String, String> properties) throws Exception {
    return DriverConnection.forDriver(className);
  }

  protected void initialize(boolean flag) throws Exception {
    options = createOptions();
  }

  protected DriverOptions createOptions() {
    return new DriverOptions();
  }

  protected ProviderFeatures createMetadata() {
    return new ProviderFeatures(this, false, false);
  }

  protected SchemaModifier createSchemaModifier() {
    return null;
  }

  /** The dialect's column type changer, made once by createSchemaModifier(); null where it has none. */
  protected SchemaModifier getSchemaModifier() {
    if (schemaModifier == null) {
      schemaModifier = createSchemaModifier();
    }
    return schemaModifier;
  }

  public Dialect getDialect() {
    return this;
  }

  protected void checkConnection() throws Exception {
    open();
  }

  public void close() throws Exception {
    if (connection != null) {
      connection.close();
      connection = null;
    }
  }

  public void release() throws Exception {
    close();
  }

  /** Forgets what was read of the database, so that it is read again. */
  public void reset() throws Exception {
    metadata = null;
    schemaModifier = null;
  }

  public Object getLock() {
    return this;
  }

  public boolean getAutoCommit() throws Exception {
    checkConnection();
    return connection.getAutoCommit();
  }

  public void setAutoCommit(boolean enabled) throws Exception {
    checkConnection();
    connection.setAutoCommit(enabled);
  }

  public void beginTransaction() throws Exception {
    setAutoCommit(false);
  }

  public void commit() throws Exception {
    connection.commit();
  }

  public void rollback() throws Exception {
    connection.rollback();
  }

  public void setFetchSize(int fetchSize) throws Exception {
    this.fetchSize = fetchSize;
  }

  public boolean isReadOnly() throws Exception {
    checkConnection();
    return connection.isReadOnly();
  }

  public String getErrorSource() {
    return getProviderName();
  }

  protected String getLanguage() {
    return java.util.Locale.getDefault().getLanguage();
  }

  protected ConnectionLog getLog() {
    return connectionContext == null ? null : connectionContext.getLog();
  }

  protected void log(String message, int level) {
    if (getLog() != null) {
      getLog().log(level, "CACHE", getProviderName() + ": " + message);
    }
  }

  protected void log(int level, String pattern, Object[] args) {
    log(Settings.format(pattern, args), level);
  }

  protected void addWarning(int level, String kind, String message, Object[] args) {
    log(level, kind + ": " + message, args);
  }

  public QuoteSettings getQuoteSettings() {
    return new QuoteSettings("\"%s\"", "?", false, true, false, false, false);
  }

  public String quoteIdentifier(String name) {
    return getQuoteSettings().quote(name);
  }

  /** The name without the quotes of getQuoteSettings(), so that every statement quotes it alike. */
  protected String normalizeIdentifier(String name) {
    return getQuoteSettings().unquote(name);
  }

  public String getSqlTableName(TableRef table) {
    QuoteSettings quotes = getQuoteSettings();
    return table.qualifiedName(quotes.lead, quotes.tail);
  }

  protected String stripPrefix(String text, String[] prefixes) {
    for (String prefix : prefixes) {
      if (PlatformUtil.startsWith(text, prefix, true)) {
        return text.substring(prefix.length());
      }
    }
    return text;
  }

  public String getOrderClause(boolean ascending) throws Exception {
    return ascending ? " ASC" : " DESC";
  }

  /** Nothing to do: the columns of a table are read from the database each time they are asked for. */
  public void updateMetadata(TableRef table, boolean namespace) throws Exception {
  }

  // Metadata

  /** The native types: by default those the driver reports in DatabaseMetaData.getTypeInfo(). */
  protected Vector getDataTypes() throws SQLException {
    Vector types = new Vector();
    try (ResultSet rs = connection.getMetaData().getTypeInfo()) {
      while (rs.next()) {
        DataTypeInfo type = new DataTypeInfo();
        type.typeName = rs.getString("TYPE_NAME");
        type.dataType = rs.getInt("DATA_TYPE");
        type.precision = rs.getInt("PRECISION");
        type.createParams = rs.getString("CREATE_PARAMS");
        type.createFormat = type.typeName + (PlatformUtil.isEmpty(type.createParams) ? "" : type.createParams.contains(",") ? "({0},{1})" : "({0})");
        type.localTypeName = rs.getString("LOCAL_TYPE_NAME");
        type.fixedSize = PlatformUtil.isEmpty(type.createParams);
        type.searchable = rs.getInt("SEARCHABLE") != DatabaseMetaData.typePredNone;
        types.add(type);
      }
    }
    return types;
  }

  /**
   * The column's type in a CREATE TABLE: the first entry of the type table for its JDBC type (or
   * whose base type it is) that holds its size (the largest for an unknown size, so that on
   * PostgreSQL text is varchar rather than name), else the largest, else the VARCHAR entry; its
   * createFormat gets the size (or the default precision) and the scale, and the bare name when there
   * is neither.
   */
  public String getColumnType(FieldRef column) throws Exception {
    checkConnection();
    DataTypeInfo found = null;
    for (int code : new int[] {column.getSqlType(), java.sql.Types.VARCHAR}) {
      for (Object o : getDataTypes()) {
        DataTypeInfo type = (DataTypeInfo) o;
        if ((type.dataType == code || type.baseType == code) && (found == null || found.precision < (column.getSize() > 0 ? column.getSize() : type.precision))) {
          found = type;
        }
      }
      if (found != null) {
        break;
      }
    }
    String precision = column.getSize() > 0 ? String.valueOf(column.getSize()) : found.defaultPrecision;
    String scale = column.getSize() > 0 ? String.valueOf(column.getScale()) : found.defaultScale;
    if (precision == null && found.createFormat.contains("{0}")) {
      return found.createFormat.substring(0, found.createFormat.indexOf('('));
    }
    return Settings.format(found.createFormat, new Object[] {precision, scale});
  }

  public FieldRef[] getColumns(String catalog, String schema, String table, String column) throws Exception {
    checkConnection();
    DatabaseMetaData md = connection.getMetaData();
    List<String> keys = new ArrayList<>();
    try (ResultSet rs = md.getPrimaryKeys(catalog, schema, table)) {
      while (rs.next()) {
        keys.add(rs.getString("COLUMN_NAME"));
      }
    }
    return buildColumns(new ResultSetReader(md.getColumns(catalog, schema, table, column)), keys, catalog, schema, table);
  }

  protected FieldRef[] buildColumns(ResultSetReader reader, List keys, String catalog, String schema, String table) throws Exception {
    List<FieldRef> columns = new ArrayList<>();
    try {
      while (reader.next()) {
        FieldRef.Builder column = new FieldRef.Builder();
        String name = reader.getString("COLUMN_NAME");
        column.setName(name).setDataType(reader.getString("TYPE_NAME")).setKey(keys.contains(name)).setTableName(table);
        column.setCatalog(readCatalogName(reader));
        column.sqlType = mapJdbcType(reader.getInt("DATA_TYPE"));
        column.size = reader.getInt("COLUMN_SIZE");
        column.precision = column.size;
        column.scale = reader.getInt("DECIMAL_DIGITS");
        columns.add(column.build());
      }
    } finally {
      reader.close();
    }
    return columns.toArray(new FieldRef[0]);
  }

  protected int mapJdbcType(int type) {
    return type;
  }

  protected String readCatalogName(ResultSetReader reader) throws Exception {
    return reader.getString("TABLE_CAT");
  }

  protected String readSchemaName(ResultSetReader reader) throws Exception {
    return reader.getString("TABLE_SCHEM");
  }

  public CatalogInfo[] getCatalogs() throws Exception {
    checkConnection();
    List<CatalogInfo> catalogs = new ArrayList<>();
    try (ResultSet rs = connection.getMetaData().getCatalogs()) {
      while (rs.next()) {
        catalogs.add(new CatalogInfo(rs.getString("TABLE_CAT"), null));
      }
    }
    return catalogs.toArray(new CatalogInfo[0]);
  }

  public SchemaInfo[] getSchemas(String catalog) throws Exception {
    checkConnection();
    List<SchemaInfo> schemas = new ArrayList<>();
    try (ResultSet rs = connection.getMetaData().getSchemas(catalog, null)) {
      while (rs.next()) {
        schemas.add(new SchemaInfo(rs.getString("TABLE_CATALOG"), rs.getString("TABLE_SCHEM"), null));
      }
    }
    return schemas.toArray(new SchemaInfo[0]);
  }

  /** The tables (types null or with "TABLE"), else the views, of that name. */
  @Override
  public TableInfo[] findTables(String catalog, String schema, String table, String[] types) throws Exception {
    checkConnection();
    return loadTables(catalog, schema, table, types == null || PlatformUtil.contains(types, "TABLE", true));
  }

  protected TableInfo[] loadTables(String catalog, String schema, String table, boolean tables) throws Exception {
    return buildTables(new ResultSetReader(connection.getMetaData().getTables(catalog, schema, table, new String[] {tables ? "TABLE" : "VIEW"})), catalog, schema, tables);
  }

  protected TableInfo[] buildTables(ResultSetReader reader, String catalog, String schema, boolean tables) throws Exception {
    List<TableInfo> found = new ArrayList<>();
    try {
      while (reader.next()) {
        found.add(new TableInfo(readCatalogName(reader), readSchemaName(reader), reader.getString("TABLE_NAME"), tables));
      }
    } finally {
      reader.close();
    }
    return found.toArray(new TableInfo[0]);
  }

  public DatabaseMetadata getDatabaseInfo() throws Exception {
    checkConnection();
    DatabaseMetaData md = connection.getMetaData();
    return new DatabaseMetadata(md.getDatabaseProductName(), md.getDatabaseProductVersion());
  }

  public ForeignKeyInfo[] getIndexInfo(String catalog, String schema, String table, int unique) throws Exception {
    checkConnection();
    return readRows(connection.getMetaData().getIndexInfo(catalog, schema, table, unique != 0, true), ForeignKeyInfo::new, new ForeignKeyInfo[0]);
  }

  public TypeInfo[] getTypeInfo(String catalog, String schema, String name) throws Exception {
    checkConnection();
    return readRows(connection.getMetaData().getTypeInfo(), TypeInfo::new, new TypeInfo[0]);
  }

  public ColumnInfo[] getExportedKeys(String catalog, String schema, String table) throws Exception {
    checkConnection();
    return readRows(connection.getMetaData().getExportedKeys(catalog, schema, table), ColumnInfo::new, new ColumnInfo[0]);
  }

  public ReferenceInfo[] getImportedKeys(String catalog, String schema, String table) throws Exception {
    checkConnection();
    return readRows(connection.getMetaData().getImportedKeys(catalog, schema, table), ReferenceInfo::new, new ReferenceInfo[0]);
  }

  public PrimaryKeyRef[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
    checkConnection();
    return readRows(connection.getMetaData().getPrimaryKeys(catalog, schema, table), PrimaryKeyRef::new, new PrimaryKeyRef[0]);
  }

  /** The foreign keys that reference the table's primary key from another table. */
  public ReferenceInfo[] getForeignKeys(String catalog, String schema, String table) throws Exception {
    checkConnection();
    return readRows(connection.getMetaData().getCrossReference(catalog, schema, table, null, null, null), ReferenceInfo::new, new ReferenceInfo[0]);
  }

  public PrimaryKeyRef[] getPrivileges(String catalog, String schema, String table) throws Exception {
    checkConnection();
    return readRows(connection.getMetaData().getTablePrivileges(catalog, schema, table), PrimaryKeyRef::new, new PrimaryKeyRef[0]);
  }

  private static <T extends DataRow> T[] readRows(ResultSet rs, Supplier<T> newRow, T[] none) throws SQLException {
    List<T> rows = new ArrayList<>();
    try (ResultSet r = rs) {
      ResultSetMetaData md = r.getMetaData();
      while (r.next()) {
        T row = newRow.get();
        for (int i = 1; i <= md.getColumnCount(); i++) {
          row.put(md.getColumnLabel(i), r.getString(i));
        }
        rows.add(row);
      }
    }
    return rows.toArray(none);
  }

  // Statements

  public String toSql(BaseStatement statement) throws Exception {
    if (!(statement instanceof InsertStatement)) {
      return statement.getQuery();
    }
    InsertStatement insert = (InsertStatement) statement;
    StringBuilder columns = new StringBuilder();
    StringBuilder values = new StringBuilder();
    for (int i = 0; i < insert.getColumns().size(); i++) {
      columns.append(i > 0 ? ", " : "").append(quoteIdentifier(insert.getColumns().get(i).getName()));
      Expression value = insert.getRows().get(0).get(i);
      values.append(i > 0 ? ", " : "").append(value instanceof ParameterReference ? getQuoteSettings().parameterMarker : value.evaluate().toString());
    }
    return "INSERT INTO " + getSqlTableName(insert.getTableRef()) + " (" + columns + ") VALUES (" + values + ")";
  }

  public PreparedQuery prepare(Response request) throws Exception {
    checkConnection();
    PreparedStatement statement = connection.prepareStatement(request.getStatement());
    if (fetchSize > 0) {
      statement.setFetchSize(fetchSize);
    }
    configureStatement(statement, 0);
    return new PreparedQuery(statement);
  }

  public void configureStatement(java.sql.Statement statement, int options) throws Exception {
  }

  /** Runs the statement, reading at most maxRows rows of a result (0: all); its rows are read with getResultSet(query). */
  public QueryResult execute(PreparedQuery query, ExecutionOptions options, int maxRows) throws Exception {
    query.statement.setMaxRows(maxRows);
    query.statement.execute();
    return new QueryResult(ResultStatus.Complete);
  }

  public QueryResult execute(Response request, ExecutionOptions options, int maxRows) throws Exception {
    log(request.getStatement(), 3);
    PreparedQuery query = prepare(request);
    try {
      return execute(query, options, maxRows);
    } finally {
      query.close();
    }
  }

  public ResultSetReader getResultSet(PreparedQuery query) throws Exception {
    return new ResultSetReader(query.statement.getResultSet());
  }

  public void releaseContext(PreparedQuery query) throws Exception {
    query.close();
  }

  public ResolvedResult createResultSet(QueryResult result, TableRef table, ResultOptions options) throws Exception {
    return new ResolvedResult(result, table);
  }

  public Object convertValue(Object value, int sqlType, int flags) throws Exception {
    return value;
  }

  protected Object readValue(ResultSet rs, int index, int sqlType) throws Exception {
    return rs.getObject(index);
  }

  protected Object readTimestamp(ResultSet rs, int index, int mode) throws Exception {
    return rs.getTimestamp(index);
  }

  // Tables

  /**
   * Creates the staging table temp with the columns of source (dropping a table of that name first
   * when asked) and gives its name.
   */
  public TableRef createTempTable(TableRef source, TableRef temp, boolean dropExisting, InsertOptions options) throws Exception {
    if (dropExisting && TableOperations.tableExists(this, temp)) {
      TableOperations.dropTable(this, temp);
    }
    TempTableHelper.createTable(this, temp, getColumns(source.getCatalog(), source.getSchema(), source.getName(), null), null, null, options);
    return temp;
  }

  /** Puts the rows of temp into target: those whose key is in target replace them. */
  public void mergeTempTable(TableRef temp, TableRef target, InsertOptions options) throws Exception {
    FieldRef[] columns = getColumns(target.getCatalog(), target.getSchema(), target.getName(), null);
    String from = getSqlTableName(temp);
    String into = getSqlTableName(target);
    StringBuilder names = new StringBuilder();
    StringBuilder keys = new StringBuilder();
    for (FieldRef column : columns) {
      String name = quoteIdentifier(column.getName());
      names.append(names.length() > 0 ? ", " : "").append(name);
      if (TempTableHelper.isKeyField(column, options)) {
        keys.append(keys.length() > 0 ? " AND " : "").append(into).append(".").append(name).append(" = S.").append(name);
      }
    }
    if (keys.length() > 0) {
      execute(new Response(JsonEncoder.of("DELETE FROM " + into + " WHERE EXISTS (SELECT 1 FROM " + from + " S WHERE " + keys + ")"), 1), null, 0);
    }
    execute(new Response(JsonEncoder.of("INSERT INTO " + into + " (" + names + ") SELECT " + names + " FROM " + from), 1), null, 0);
  }

  /** Bulk copy is not part of JDBC: rows go through the insert statement. */
  public BulkCopy createBulkCopy(int mode, Object options) throws Exception {
    return null;
  }

  public void beginInsert(TableRef table, InsertOptions options) throws Exception {
    log("Inserting into " + getSqlTableName(table), 3);
  }

  public void endInsert(TableRef table, InsertOptions options) throws Exception {
  }

  public SyncResult createSyncPlan(SyncTask task, TableRef table, InsertOptions options) throws Exception {
    return new SyncResult(task, table, options);
  }
}
