/*
 * Adapts DriverBase to a file-based database reached through the JDBC-ODBC bridge. The connection
 * URL is built from the Driver and DBQ properties, and parseConnectionString reads it back by
 * stripping the same prefix. Catalog and schema are single fixed names, returned both by the
 * listing methods and by the per-row read hooks. Metadata queries go straight to the
 * DatabaseMetaData of the inherited connection. Temp-table support works in two steps:
 * createTempTable copies a table's structure with SELECT INTO, and mergeTempTable joins the temp
 * table back into the target on its key columns.
 */
package TorteVo;

import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class AccessProvider
  extends DriverBase
{
  /**
   * The single URL prefix that parseConnectionString removes; buildConnectionString writes the
   * same text.
   */
  private static final String[] PREFIXES = { "jdbc:odbc:" };
  
  public AccessProvider(ConnectionInfo properties)
  {
    super(properties);
  }
  
  public MetadataResult getMetadata()
  {
    // Built on the first call and kept in the inherited metadata field, so later calls return that
    // same object.
    if (metadata == null)
    {
      metadata = new MetadataResult();
      metadata.statementTypes = new String[] { "CREATE", "DROP", "INSERT", "UPDATE", "DELETE", "MERGE", "BULKINSERT", "BULKUPDATE", "BULKDELETE" };
      
      // dbq names the connection property that holds the database file path, which goes with
      // pathBased = true below.
      metadata.pathProperties = new String[] { "dbq" };
      
      metadata.pathBased = true;
    }
    return metadata;
  }
  
  public CatalogInfo[] getCatalogs()
    throws Exception
  {
    checkConnection();
    
    log("Invoking getCatalogs()", 5);
    
    log("Single Catalog:CData", 5);
    
    // There is exactly one catalog, under the same fixed name that readCatalogName gives every
    // table row.
    return new CatalogInfo[] { new CatalogInfo("CData", null) };
  }
  
  public SchemaInfo[] getSchemas(String catalog)
    throws Exception
  {
    checkConnection();
    log(Settings.format("Invoking getSchemas({0})", new String[] { catalog }), 5);
    // A null catalog matches the single catalog; any other name that differs from it, compared
    // case-insensitively, matches nothing and yields an empty array.
    if ((catalog != null) && (!PlatformUtil.equalsIgnoreCase(catalog, "CData"))) {
      return new SchemaInfo[0];
    }
    log(Settings.format("Single Schema. Catalog:{0}, Schema:{1}", new String[] { "CData", getDefaultSchema() }), 5);
    
    // The single schema is getDefaultSchema(), the same value readSchemaName returns for each
    // table row.
    return new SchemaInfo[] { new SchemaInfo("CData", getDefaultSchema(), null) };
  }
  
  public SyncResult createSyncPlan(SyncTask task, TableRef table, InsertOptions options)
    throws Exception
  {
    // Flags are cleared on the value returned by options.copy(), not on options itself, and that
    // copy is what reaches the base class.
    InsertOptions planOptions = options.copy();
    if (planOptions.hasFlag(32))
    {
      // Masking with 0xFFFFFFDF clears only bit 0x20 (32); for flags 0x30 this leaves 0x10, which
      // the mask at the next check then clears to 0x00.
      planOptions.flags &= 0xFFFFFFDF;
      addWarning(2, NoticeType.FEATURE_DISABLED.describe(getLanguage()), "The column type alteration is disabled.", new Object[0]);
    }
    if (planOptions.hasFlag(16))
    {
      // 0xFFFFFFEF clears only bit 0x10 (16), the flag tested just above.
      planOptions.flags &= 0xFFFFFFEF;
      addWarning(2, NoticeType.FEATURE_DISABLED.describe(getLanguage()), "The column size alteration is disabled.", new Object[0]);
    }
    if (planOptions.rowsBackupMode != 0)
    {
      // Any nonzero backup mode is reset to 0 with a warning instead of failing the plan.
      planOptions.rowsBackupMode = 0;
      addWarning(2, NoticeType.FEATURE_DISABLED.describe(getLanguage()), "The 'ROWS BACKUP MANAGER' is disabled, because it requires create table, drop table and rename table capabilities.", new Object[0]);
    }
    return super.createSyncPlan(task, table, planOptions);
  }
  
  // Creates an empty copy of the source table's structure, dropping an existing target first if requested.
  public TableRef createTempTable(TableRef source, TableRef temp, boolean dropExisting, InsertOptions options)
    throws Exception
  {
    // Catalog, schema and name are normalized first, so findTables searches with the same spelling
    // the new table will get.
    String tempName = normalizeIdentifier(temp.getName());
    TableRef tempTable = TableRef.builderWith(normalizeIdentifier(temp.getCatalog()), normalizeIdentifier(temp.getSchema()), tempName).build();
    
    String sqlTempName = getSqlTableName(tempTable);
    
    String sqlSourceName = getSqlTableName(source);
    // The drop is tried only when dropExisting is set and findTables reports at least one match.
    if ((dropExisting) && (findTables(tempTable.getCatalog(), tempTable.getSchema(), tempTable.getName(), (String[])null).length > 0)) {
      try
      {
        String dropSql = Settings.format("DROP TABLE {0}", new String[] { sqlTempName });
        execute(new Response(new StatementText(dropSql, null, StatementType.UNKNOWN), 1), null, 0);
      }
      catch (Exception e)
      {
        // A failed drop is logged at level 5 and swallowed; the method still goes on to the create
        // step.
        log(Settings.format("Dropping '{0}' table is failed. {1}", new String[] { sqlTempName, PlatformUtil.toText(e) }), 5);
      }
    }
    // WHERE 1=0 selects no rows, so SELECT INTO creates the temp table with the source's columns
    // and leaves it empty.
    String createSql = Settings.format("SELECT * INTO {0} FROM {1} WHERE 1=0;", new String[] { sqlTempName, sqlSourceName });
    
    execute(new Response(new StatementText(createSql, null, StatementType.UNKNOWN), 1), null, 0);
    
    return tempTable;
  }
  
  public void mergeTempTable(TableRef temp, TableRef target, InsertOptions options)
    throws Exception
  {
    String targetName = normalizeIdentifier(target.getName());
    // normalizedTarget is used for the column lookup; the table name placed in the statement comes
    // from target as passed.
    TableRef normalizedTarget = TableRef.builderWith(normalizeIdentifier(target.getCatalog()), normalizeIdentifier(target.getSchema()), targetName).build();
    
    String sqlTargetName = getSqlTableName(target);
    // The positions j of these columns are what keyIndexes refers to, and buildMergeStatement
    // walks the names in the same order.
    FieldRef[] columns = getColumns(normalizedTarget.getCatalog(), normalizedTarget.getSchema(), normalizedTarget.getName(), (String)null);
    
    ArrayList columnNames = new ArrayList();
    List keyPositions = new ArrayList();
    for (int j = 0; j < columns.length; j++)
    {
      FieldRef column = columns[j];
      columnNames.add(column.getName());
      // TempTableHelper.isKeyField decides from the column and options which positions become
      // keys; if only column 0 qualifies, keyIndexes ends up as [0].
      if (TempTableHelper.isKeyField(column, options)) {
        keyPositions.add(Integer.valueOf(j));
      }
    }
    // The boxed Integer list is copied into an int array because buildMergeStatement takes key
    // positions as int[].
    int[] keyIndexes = new int[keyPositions.size()];
    for (int k = 0; k < keyIndexes.length; k++) {
      keyIndexes[k] = ((Integer)keyPositions.get(k)).intValue();
    }
    String mergeSql = buildMergeStatement(sqlTargetName, getSqlTableName(temp), columnNames, keyIndexes);
    
    execute(new Response(new StatementText(mergeSql, null, StatementType.UNKNOWN), 1), null, 0);
  }
  
  public FieldRef[] getColumns(String catalog, String schema, String table, String column)
    throws Exception
  {
    checkConnection();
    
    log(Settings.format("Invoking getColumns({0}, {1}, {2})", new String[] { catalog, schema, table }), 2);
    
    // Unique-index columns are read first and handed to buildColumns together with the column
    // metadata for the same table.
    List keys = getUniqueKeyColumns(null, null, table);
    
    // Only the table name reaches DatabaseMetaData.getColumns; catalog and schema go there as null
    // and are used only by buildColumns.
    return buildColumns(new ResultSetReader(connection.getMetaData().getColumns(null, null, table, null)), keys, catalog, schema, table);
  }
  
  List<String> getUniqueKeyColumns(String catalog, String schema, String table)
    throws Exception
  {
    List columns = new ArrayList();
    ResultSet rs = null;
    try
    {
      // unique=true limits the rows to unique indexes, and approximate=true lets the driver answer
      // from cached statistics; rows from every unique index are gathered, so a table with two
      // unique indexes yields the columns of both.
      rs = connection.getMetaData().getIndexInfo(null, null, table, true, true);
      while (rs.next())
      {
        String name = rs.getString("COLUMN_NAME");
        // Statistics rows carry a null COLUMN_NAME and are skipped.
        if (name != null) {
          columns.add(name);
        }
      }
    }
    finally
    {
      // The result set is closed on every path, and an error while closing is ignored so it cannot
      // replace an exception already in flight.
      try
      {
        if (rs != null) {
          rs.close();
        }
      }
      catch (Exception ignored) {}
    }
    return columns;
  }
  
  protected TableInfo[] loadTables(String catalog, String schema, String table, boolean tables)
    throws Exception
  {
    // The tables flag picks the one JDBC table type passed to getTables: TABLE when true, VIEW
    // when false.
    return buildTables(new ResultSetReader(connection.getMetaData().getTables(null, null, table, new String[] { tables ? "TABLE" : "VIEW" })), catalog, schema, tables);
  }
  
  public String getDefaultSchema()
  {
    return "Access";
  }
  
  protected String buildConnectionString(HashMap<String, String> properties)
    throws Exception
  {
    // Example: Driver=D and DBQ=F produce jdbc:odbc:Driver=D;DBQ=F; with each pair ending in a
    // semicolon.
    StringBuffer url = new StringBuffer();
    
    String value = (String)properties.get("Driver");
    // A Driver value that PlatformUtil.isEmpty reports as empty stops the build with a
    // ProcessingException before any URL text is returned.
    if (PlatformUtil.isEmpty(value)) {
      throw new ProcessingException("Access", "You must provide a driver to connect access.");
    }
    url.append("jdbc:odbc:").append("Driver=").append(value).append(";");
    
    value = (String)properties.get("DBQ");
    // DBQ must be non-null and non-empty, otherwise a ProcessingException is thrown, so every URL
    // returned carries both Driver and DBQ.
    if ((value != null) && (value.length() > 0))
    {
      url.append("DBQ=").append(value).append(";");
    }
    else
    {
      throw new ProcessingException("Access", "You must provide a DBQ to connect access.");
    }
    return url.toString();
  }
  
  protected SqlBuilder createSqlBuilder(String url, String className, HashMap<String, String> properties)
    throws Exception
  {
    // The class name and the property map are not used; only the URL and the quoting rules
    // matter here.
    return new QuotingSqlBuilder(url, getQuoteSettings());
  }
  
  protected ProviderFeatures createMetadata()
  {
    return new ProviderFeatures(this, false, false);
  }
  
  protected String readCatalogName(ResultSetReader reader)
    throws Exception
  {
    // Every catalog name read from metadata rows is replaced by the fixed name, without touching
    // the reader, so all tables sit under the one catalog that getCatalogs lists.
    return "CData";
  }
  
  protected String readSchemaName(ResultSetReader reader)
    throws Exception
  {
    // Likewise every schema name becomes getDefaultSchema(), matching getSchemas.
    return getDefaultSchema();
  }
  
  protected String getIdentityQuery(String column, String catalog, String schema, String table)
    throws Exception
  {
    // Only the column argument is used; the query returns the last identity value of the
    // connection under that alias, whichever table is named.
    return Settings.format("SELECT @@Identity AS {0}", new String[] { column });
  }
  
  protected int mapColumnType(int type)
  {
    switch (type)
    {
    }
    // Every type code comes back unchanged.
    return type;
  }
  
  public Object convertValue(Object value, int sqlType, int flags)
    throws Exception
  {
    // A null value is returned as null before any range check.
    if (value == null) {
      return null;
    }
    if ((value instanceof Timestamp))
    {
      // Calendar.getInstance() uses the default time zone, so the year tested below is the
      // local-time year of the timestamp's instant.
      Calendar calendar = Calendar.getInstance();
      calendar.clear();
      
      calendar.setTimeInMillis(((Timestamp)value).getTime());
      // Years before 1753 are outside the supported date range
      if (calendar.get(Calendar.YEAR) < 1753)
      {
        // Bit 0x1 of flags turns an out-of-range date into null: a year-1700 timestamp gives null
        // with flags 1 and a DataConversionException with flags 0.
        if ((flags & 0x1) > 0) {
          return null;
        }
        throw new DataConversionException(Settings.format("Value [{0}] does not fall within the expected range,", value.toString()));
      }
    }
    // Values that are not Timestamps, and timestamps from 1753 on, go to the base conversion.
    return super.convertValue(value, sqlType, flags);
  }
  
  /**
   * Leaves every statement as created; no setting is applied, whatever options holds.
   */
  public void configureStatement(Statement statement, int options)
    throws Exception
  {}
  
  public QuoteSettings getQuoteSettings()
  {
    // Identifiers are wrapped in square brackets through the %s pattern, and ? is the parameter
    // marker.
    return new QuoteSettings("[%s]", "?", false, true, false, false, false);
  }
  
  protected SchemaModifier getSchemaModifier()
  {
    return (SchemaModifierBase)super.getSchemaModifier();
  }
  
  protected int mapJdbcType(int type)
  {
    // Three JDBC codes are folded into others before the base mapping: NUMERIC becomes DECIMAL,
    // BIT becomes BOOLEAN and REAL becomes FLOAT; any other code goes to super.mapJdbcType.
    if (java.sql.Types.NUMERIC == type) {
      return java.sql.Types.DECIMAL;
    }
    if (java.sql.Types.BIT == type) {
      return java.sql.Types.BOOLEAN;
    }
    if (java.sql.Types.REAL == type) {
      return java.sql.Types.FLOAT;
    }
    return super.mapJdbcType(type);
  }
  
  protected Vector getDataTypes()
  {
    // Each entry pairs a JDBC type code with the DDL name used to create it. VARCHAR and CHAR each
    // appear twice, once as a 255-character VARCHAR and once as an unbounded LONGTEXT, and several
    // integer and date-time codes share LONG and DATETIME.
    Vector types = new Vector();
    
    DataTypeInfo varcharType = new DataTypeInfo();
    varcharType.typeName = "VARCHAR";
    varcharType.dataType = java.sql.Types.VARCHAR;
    varcharType.precision = 255;
    varcharType.createFormat = "VARCHAR";
    varcharType.createParams = null;
    varcharType.localTypeName = "VARCHAR";
    varcharType.fixedSize = true;
    varcharType.searchable = true;
    varcharType.defaultPrecision = null;
    varcharType.defaultScale = null;
    types.add(varcharType);
    
    DataTypeInfo longTextType = new DataTypeInfo();
    longTextType.typeName = "LONGTEXT";
    longTextType.dataType = java.sql.Types.VARCHAR;
    // Integer.MAX_VALUE marks this VARCHAR entry as the unbounded one, next to the 255-character
    // entry above.
    longTextType.precision = Integer.MAX_VALUE;
    longTextType.createFormat = "LONGTEXT";
    longTextType.createParams = null;
    longTextType.localTypeName = "VARCHAR";
    longTextType.fixedSize = true;
    longTextType.searchable = true;
    longTextType.defaultPrecision = null;
    longTextType.defaultScale = null;
    types.add(longTextType);
    
    DataTypeInfo charType = new DataTypeInfo();
    charType.typeName = "VARCHAR";
    // CHAR columns are also created as VARCHAR; apart from dataType, only localTypeName differs
    // from the first entry.
    charType.dataType = java.sql.Types.CHAR;
    charType.precision = 255;
    charType.createFormat = "VARCHAR";
    charType.createParams = null;
    charType.localTypeName = "CHAR";
    charType.fixedSize = true;
    charType.searchable = true;
    charType.defaultPrecision = null;
    charType.defaultScale = null;
    types.add(charType);
    
    DataTypeInfo longCharType = new DataTypeInfo();
    longCharType.typeName = "LONGTEXT";
    // This is the only entry with a baseType, 12 (VARCHAR).
    longCharType.baseType = java.sql.Types.VARCHAR;
    longCharType.dataType = java.sql.Types.CHAR;
    longCharType.precision = Integer.MAX_VALUE;
    longCharType.createFormat = "LONGTEXT";
    longCharType.createParams = null;
    longCharType.localTypeName = "CHAR";
    longCharType.fixedSize = true;
    longCharType.searchable = true;
    longCharType.defaultPrecision = null;
    longCharType.defaultScale = null;
    types.add(longCharType);
    
    DataTypeInfo bitType = new DataTypeInfo();
    bitType.typeName = "BIT";
    // BOOLEAN here lines up with mapJdbcType, which turns BIT into BOOLEAN.
    bitType.dataType = java.sql.Types.BOOLEAN;
    bitType.precision = 1;
    bitType.createFormat = "BIT";
    bitType.createParams = null;
    bitType.localTypeName = "BIT";
    bitType.fixedSize = true;
    bitType.searchable = true;
    bitType.defaultPrecision = null;
    bitType.defaultScale = null;
    types.add(bitType);
    
    DataTypeInfo binaryType = new DataTypeInfo();
    binaryType.typeName = "LONGBINARY";
    binaryType.dataType = java.sql.Types.BINARY;
    binaryType.precision = Integer.MAX_VALUE;
    binaryType.createFormat = "LONGBINARY";
    binaryType.createParams = null;
    binaryType.localTypeName = "BINARY";
    binaryType.fixedSize = true;
    binaryType.searchable = true;
    binaryType.defaultPrecision = null;
    binaryType.defaultScale = null;
    types.add(binaryType);
    
    DataTypeInfo varbinaryType = new DataTypeInfo();
    varbinaryType.typeName = "LONGBINARY";
    // BINARY and VARBINARY both create LONGBINARY with unbounded precision.
    varbinaryType.dataType = java.sql.Types.VARBINARY;
    varbinaryType.precision = Integer.MAX_VALUE;
    varbinaryType.createFormat = "LONGBINARY";
    varbinaryType.createParams = null;
    varbinaryType.localTypeName = "VARBINARY";
    varbinaryType.fixedSize = true;
    varbinaryType.searchable = true;
    varbinaryType.defaultPrecision = null;
    varbinaryType.defaultScale = null;
    types.add(varbinaryType);
    
    DataTypeInfo bigintType = new DataTypeInfo();
    bigintType.typeName = "LONG";
    // BIGINT and INTEGER both create LONG with precision 19.
    bigintType.dataType = java.sql.Types.BIGINT;
    bigintType.precision = 19;
    bigintType.createFormat = "LONG";
    bigintType.createParams = null;
    bigintType.localTypeName = "BIGINT";
    bigintType.fixedSize = true;
    bigintType.searchable = true;
    bigintType.defaultPrecision = null;
    bigintType.defaultScale = null;
    types.add(bigintType);
    
    DataTypeInfo integerType = new DataTypeInfo();
    integerType.typeName = "LONG";
    integerType.dataType = java.sql.Types.INTEGER;
    integerType.precision = 19;
    integerType.createFormat = "LONG";
    integerType.createParams = null;
    integerType.localTypeName = "INTEGER";
    integerType.fixedSize = true;
    integerType.searchable = true;
    integerType.defaultPrecision = null;
    integerType.defaultScale = null;
    types.add(integerType);
    
    DataTypeInfo smallintType = new DataTypeInfo();
    smallintType.typeName = "SHORT";
    smallintType.dataType = java.sql.Types.SMALLINT;
    smallintType.precision = 5;
    smallintType.createFormat = "SHORT";
    smallintType.createParams = null;
    smallintType.localTypeName = "SMALLINT";
    smallintType.fixedSize = true;
    smallintType.searchable = true;
    smallintType.defaultPrecision = null;
    smallintType.defaultScale = null;
    types.add(smallintType);
    
    DataTypeInfo floatType = new DataTypeInfo();
    floatType.typeName = "SINGLE";
    floatType.dataType = java.sql.Types.FLOAT;
    // FLOAT lines up with mapJdbcType's REAL-to-FLOAT mapping; 24 and 53 are the binary mantissa
    // widths of single and double precision.
    floatType.precision = 24;
    floatType.createFormat = "SINGLE";
    floatType.createParams = null;
    floatType.localTypeName = "FLOAT";
    floatType.fixedSize = true;
    floatType.searchable = true;
    floatType.defaultPrecision = null;
    floatType.defaultScale = null;
    types.add(floatType);
    
    DataTypeInfo doubleType = new DataTypeInfo();
    doubleType.typeName = "DOUBLE";
    doubleType.dataType = java.sql.Types.DOUBLE;
    doubleType.precision = 53;
    doubleType.createFormat = "DOUBLE";
    doubleType.createParams = null;
    doubleType.localTypeName = "DOUBLE";
    doubleType.fixedSize = true;
    doubleType.searchable = true;
    doubleType.defaultPrecision = null;
    doubleType.defaultScale = null;
    types.add(doubleType);
    
    DataTypeInfo decimalType = new DataTypeInfo();
    decimalType.typeName = "CURRENCY";
    // DECIMAL, which NUMERIC is folded into, is created as CURRENCY.
    decimalType.dataType = java.sql.Types.DECIMAL;
    decimalType.precision = 53;
    decimalType.createFormat = "CURRENCY";
    decimalType.createParams = null;
    decimalType.localTypeName = "DECIMAL";
    decimalType.fixedSize = true;
    decimalType.searchable = true;
    decimalType.defaultPrecision = null;
    decimalType.defaultScale = null;
    types.add(decimalType);
    
    DataTypeInfo dateType = new DataTypeInfo();
    dateType.typeName = "DATETIME";
    // DATE, TIME and TIMESTAMP all create DATETIME with precision 8.
    dateType.dataType = java.sql.Types.DATE;
    dateType.precision = 8;
    dateType.createFormat = "DATETIME";
    dateType.createParams = null;
    dateType.localTypeName = "DATE";
    dateType.fixedSize = true;
    dateType.searchable = true;
    dateType.defaultPrecision = null;
    dateType.defaultScale = null;
    types.add(dateType);
    
    DataTypeInfo timeType = new DataTypeInfo();
    timeType.typeName = "DATETIME";
    timeType.dataType = java.sql.Types.TIME;
    timeType.precision = 8;
    timeType.createFormat = "DATETIME";
    timeType.createParams = null;
    timeType.localTypeName = "TIME";
    timeType.fixedSize = true;
    timeType.searchable = true;
    timeType.defaultPrecision = null;
    timeType.defaultScale = null;
    types.add(timeType);
    
    DataTypeInfo timestampType = new DataTypeInfo();
    timestampType.typeName = "DATETIME";
    timestampType.dataType = java.sql.Types.TIMESTAMP;
    timestampType.precision = 8;
    timestampType.createFormat = "DATETIME";
    timestampType.createParams = null;
    timestampType.localTypeName = "TIMESTAMP";
    timestampType.fixedSize = true;
    timestampType.searchable = true;
    timestampType.defaultPrecision = null;
    timestampType.defaultScale = null;
    types.add(timestampType);
    
    return types;
  }
  
  protected Hashtable parseConnectionString(String connectionString)
    throws Exception
  {
    // The jdbc:odbc: prefix is removed first, so only the key=value text after it reaches
    // ConnectionStringParser.
    return ConnectionStringParser.parse(stripPrefix(connectionString, PREFIXES));
  }
  
  protected Object readValue(ResultSet rs, int index, int sqlType)
    throws Exception
  {
    // TIMESTAMP columns go through readTimestamp with the inherited timestampMode; every other
    // type uses the base reader.
    if (sqlType == java.sql.Types.TIMESTAMP) {
      return readTimestamp(rs, index, timestampMode);
    }
    return super.readValue(rs, index, sqlType);
  }
  
  // Builds an UPDATE ... RIGHT JOIN statement that copies rows from the source table into the target, joined on key columns.
  private String buildMergeStatement(String target, String source, List<String> columns, int[] keyIndexes)
  {
    // Example: columns [id, name] with keyIndexes [0] give UPDATE target AS A RIGHT JOIN source AS
    // B ON (A.id=B.id) SET A.id=B.id,A.name=B.name, with each name passed through quoteIdentifier.
    StringBuilder joinCondition = new StringBuilder();
    StringBuilder assignments = new StringBuilder();
    StringBuilder columnList = new StringBuilder();
    StringBuilder sourceColumns = new StringBuilder();
    for (int i = 0; i < columns.size(); i++)
    {
      String column = columns.get(i);
      if (columnList.length() > 0) {
        columnList.append(",");
      }
      columnList.append(quoteIdentifier(column));
      // Each column is tested against every key position, so the join condition lists key columns
      // in column order, not in keyIndexes order.
      for (int j = 0; j < keyIndexes.length; j++) {
        if (keyIndexes[j] == i)
        {
          if (joinCondition.length() > 0) {
            joinCondition.append(" AND ");
          }
          joinCondition.append("A.").append(quoteIdentifier(column)).append("=B.").append(quoteIdentifier(column));
        }
      }
      if (assignments.length() > 0) {
        assignments.append(",");
      }
      // Key columns are assigned as well, so SET covers every column in the list.
      assignments.append("A.").append(quoteIdentifier(column)).append("=B.").append(quoteIdentifier(column));
      if (sourceColumns.length() > 0) {
        sourceColumns.append(",");
      }
      sourceColumns.append("B.").append(quoteIdentifier(column));
    }
    // When columns is empty, assignments stays empty and the SET clause is left out.
    return "UPDATE " + target + " AS A RIGHT JOIN " + source + " AS B ON (" + joinCondition
      .toString() + ")" + (assignments.length() > 0 ? " SET " + assignments
      .toString() : "");
  }
  
  public static boolean supportsDriver(String driverName)
  {
    // True only when the name is non-empty and PlatformUtil.contains finds either of the two
    // strings in it.
    return (!PlatformUtil.isEmpty(driverName)) && ((PlatformUtil.contains(driverName, "sqlite", true)) || (PlatformUtil.contains(driverName, "sun.jdbc.odbc.JdbcOdbcDriver", true)));
  }
}
