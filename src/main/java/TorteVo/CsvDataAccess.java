package TorteVo;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * Data access for CSV that forwards almost every call to a CsvBackend built from the settings
 * table.
 */
public class CsvDataAccess extends DriverBase {
   private CsvBackend delegate;
   private CursorResolver resolver;

   public static boolean accepts(String driverName) {
      // True for non-blank names containing "CSVRealDbDataAccess" in any case.
      return !PlatformUtil.isBlank(driverName) && PlatformUtil.contains(driverName, "CSVRealDbDataAccess", true);
   }

   public CsvDataAccess(ConnectionInfo properties, Hashtable settings) {
      super(properties);
      CsvBackend backend = new CsvBackend(null);
      backend.setConfig(new ConfigAdapter(settings, null));
      // The file path is set only when the settings contain "csv_filePath"; otherwise the backend
      // keeps its own default.
      if (settings.containsKey("csv_filePath")) {
         backend.setFilePath((String)settings.get("csv_filePath"));
      }

      this.delegate = backend;
   }

   @Override
   public Hashtable getDefaultProperties() {
      // No default properties are supplied for this source.
      return null;
   }

   @Override
   public MetadataResult getMetadata() {
      MetadataResult metadata = new MetadataResult();
      // Command names this access layer lists in its filter result.
      metadata.statementTypes = new String[]{"CREATE", "DROP", "ALTER", "INSERT", "BULKINSERT"};
      return metadata;
   }

   @Override
   public DatabaseMetadata getDatabaseInfo() throws Exception {
      return this.delegate.getDatabaseInfo();
   }

   @Override
   public boolean isReadOnly() throws Exception {
      return this.delegate.isReadOnly();
   }

   @Override
   public CatalogInfo[] getCatalogs() throws Exception {
      return this.delegate.getCatalogs();
   }

   @Override
   public SchemaInfo[] getSchemas(String tableOrProcedure) throws Exception {
      return this.delegate.getSchemas(tableOrProcedure);
   }

   @Override
   public TableInfo[] findTables(String search, String container, String tableName, String[] columnFilter) throws Exception {
      return this.delegate.findTables(search, container, tableName, columnFilter);
   }

   @Override
   public FieldRef[] getColumns(String containerRegex, String realName, String modifierFlags, String columnRegex) throws Exception {
      // The column pattern is not forwarded; the backend always receives null for it.
      return this.delegate.getColumns(containerRegex, realName, modifierFlags, (String)null);
   }

   @Override
   public ForeignKeyInfo[] getIndexInfo(String container, String exact, String modifierMask, int sourceAliases) throws Exception {
      return this.delegate.getIndexInfo(container, exact, modifierMask, sourceAliases);
   }

   @Override
   public TypeInfo[] getTypeInfo(String procFlags, String logicalProcName, String paramMode) throws Exception {
      return this.delegate.getTypeInfo(procFlags, logicalProcName, paramMode);
   }

   @Override
   public ColumnInfo[] getExportedKeys(String catalog, String schema, String table) throws Exception {
      return this.delegate.getExportedKeys(catalog, schema, table);
   }

   @Override
   public ReferenceInfo[] getImportedKeys(String catalog, String schema, String table) throws Exception {
      return this.delegate.getImportedKeys(catalog, schema, table);
   }

   @Override
   public PrimaryKeyRef[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
      return this.delegate.getPrimaryKeys(catalog, schema, table);
   }

   @Override
   public ReferenceInfo[] getForeignKeys(String catalog, String schema, String table) throws Exception {
      return this.delegate.getForeignKeys(catalog, schema, table);
   }

   @Override
   public PrimaryKeyRef[] getPrivileges(String database, String schema, String type) throws Exception {
      return this.delegate.getPrivileges(database, schema, type);
   }

   @Override
   public PreparedQuery prepare(Response queryData) throws Exception {
      return this.delegate.prepare(queryData);
   }

   @Override
   public ResultSetReader getResultSet(PreparedQuery context) throws Exception {
      return this.delegate.getResultSet(context);
   }

   @Override
   public QueryResult execute(PreparedQuery query, ExecutionOptions options, int count) throws Exception {
      return this.delegate.execute(query, options, count);
   }

   @Override
   public void release() throws Exception {
      this.delegate.release();
   }

   @Override
   public String getProviderName() {
      return "CSV";
   }

   /**
    * These hooks return null because connection and metadata work goes through the delegate.
    */
   @Override
   protected String buildConnectionString(HashMap<String, String> properties) throws Exception {
      return null;
   }

   @Override
   protected DriverConnection connect(String connectionString, String password, HashMap<String, String> properties) throws Exception {
      return null;
   }

   @Override
   protected ProviderFeatures createMetadata() {
      return null;
   }

   @Override
   public Object convertValue(Object value, int tableIndex, int columnIndex) throws Exception {
      return null;
   }

   @Override
   public void open() throws Exception {
      this.delegate.open();
   }

   @Override
   public void close() throws Exception {
      this.delegate.close();
   }

   @Override
   public void reset() throws Exception {
      this.delegate.reset();
   }

   @Override
   public void setAutoCommit(boolean enabled) throws Exception {
      this.delegate.setAutoCommit(enabled);
   }

   @Override
   public void beginTransaction() throws Exception {
      this.delegate.beginTransaction();
   }

   @Override
   public void commit() throws Exception {
      this.delegate.commit();
   }

   @Override
   public void rollback() throws Exception {
      this.delegate.rollback();
   }

   @Override
   public void setFetchSize(int fetchSize) throws Exception {
      this.delegate.setFetchSize(fetchSize);
   }

   @Override
   public void releaseContext(PreparedQuery context) throws Exception {
      this.delegate.releaseContext(context);
   }

   @Override
   public ResolvedResult createResultSet(QueryResult cursor, TableRef tableRef, ResultOptions options) throws Exception {
      // The resolver is created on first use and reused for later result sets.
      if (this.resolver == null) {
         this.resolver = new CsvResolver(this);
      }

      return this.resolver.resolve(cursor, tableRef, options);
   }
}
