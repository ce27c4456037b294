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

/**
 * Provider for Access databases reached through a JDBC-ODBC bridge; catalog and schema are fixed
 * names rather than read from the driver.
 */
public class AccessProvider
  extends DriverBase
{
  /**
   * Prefix removed from a connection string before it is parsed into key/value pairs.
   */
  private static final String[] PREFIXES = { "jdbc:odbc:" };
  
  public AccessProvider(ConnectionInfo paramConnectionProperties)
  {
    super(paramConnectionProperties);
  }
  
  public MetadataResult getMetadata()
  {
    // Built on first call and cached in the inherited field, so later calls return the same
    // object.
    if (metadata == null)
    {
      metadata = new MetadataResult();
      metadata.statementTypes = new String[] { "CREATE", "DROP", "INSERT", "UPDATE", "DELETE", "MERGE", "BULKINSERT", "BULKUPDATE", "BULKDELETE" };
      
      // "dbq" is the property that holds the database file path, which is why the provider reports
      // itself as path based.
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
    
    // Always reports exactly one catalog, "CData", whatever the connection holds.
    return new CatalogInfo[] { new CatalogInfo("CData", null) };
  }
  
  public SchemaInfo[] getSchemas(String paramString)
    throws Exception
  {
    checkConnection();
    log(Settings.format("Invoking getSchemas({0})", new String[] { paramString }), 5);
    // A null catalog acts as a wildcard; any catalog other than "CData" (case-insensitive) yields
    // an empty array, not an error.
    if ((paramString != null) && (!PlatformUtil.equalsIgnoreCase(paramString, "CData"))) {
      return new SchemaInfo[0];
    }
    log(Settings.format("Single Schema. Catalog:{0}, Schema:{1}", new String[] { "CData", getDefaultSchema() }), 5);
    
    return new SchemaInfo[] { new SchemaInfo("CData", getDefaultSchema(), null) };
  }
  
  public SyncResult createSyncPlan(SyncTask paramSyncTask, TableRef paramTableRef, InsertOptions paramInsertOptions)
    throws Exception
  {
    // Works on a copy so the caller's options keep their flags and backup mode.
    InsertOptions localInsertOptions = paramInsertOptions.copy();
    // Flag 32 (column type alteration) is cleared by masking bit 5: 0xFFFFFFDF is ~32. A warning
    // is recorded instead of failing the plan.
    if (localInsertOptions.hasFlag(32))
    {
      localInsertOptions._bitflags &= 0xFFFFFFDF;
      addWarning(2, NoticeType.FEATURE_DISABLED.describe(getLanguage()), "The column type alteration is disabled.", new Object[0]);
    }
    // Flag 16 (column size alteration) is cleared the same way: 0xFFFFFFEF is ~16.
    if (localInsertOptions.hasFlag(16))
    {
      localInsertOptions._bitflags &= 0xFFFFFFEF;
      addWarning(2, NoticeType.FEATURE_DISABLED.describe(getLanguage()), "The column size alteration is disabled.", new Object[0]);
    }
    // Any nonzero backup mode is forced to 0 before the base planner sees it.
    if (localInsertOptions.rowsBackupMode != 0)
    {
      localInsertOptions.rowsBackupMode = 0;
      addWarning(2, NoticeType.FEATURE_DISABLED.describe(getLanguage()), "The 'ROWS BACKUP MANAGER' is disabled, because it requires create table, drop table and rename table capabilities.", new Object[0]);
    }
    return super.createSyncPlan(paramSyncTask, paramTableRef, localInsertOptions);
  }
  
  // Creates an empty copy of the source table's structure, dropping an existing target first if requested.
  public TableRef createTempTable(TableRef paramTableRef1, TableRef paramTableRef2, boolean paramBoolean, InsertOptions paramInsertOptions)
    throws Exception
  {
    // Catalog, schema and table are normalized so the existence check, the DROP and the SELECT
    // INTO all use the same names.
    String str1 = normalizeIdentifier(paramTableRef2.getName());
    TableRef localTableRef = TableRef.builderWith(normalizeIdentifier(paramTableRef2.getCatalog()), normalizeIdentifier(paramTableRef2.getSchema()), str1).build();
    
    String str2 = getSqlTableName(localTableRef);
    
    String str3 = getSqlTableName(paramTableRef1);
    // The drop only runs when requested and the target already exists.
    if ((paramBoolean) && (findTables(localTableRef.getCatalog(), localTableRef.getSchema(), localTableRef.getName(), (String[])null).length > 0)) {
      // A failed drop is only logged. The SELECT INTO below then fails if the table is still
      // there.
      try
      {
        String str4 = Settings.format("DROP TABLE {0}", new String[] { str2 });
        execute(new Response(new JsonEncoder(str4, null, StatementType.UNKNOWN), 1), null, 0);
      }
      catch (Exception localException)
      {
        log(Settings.format("Dropping '{0}' table is failed. {1}", new String[] { str2, PlatformUtil.toText(localException) }), 5);
      }
    }
    // SELECT INTO with WHERE 1=0 copies the column layout but no rows, and creates the table in
    // the same statement.
    String str5 = Settings.format("SELECT * INTO {0} FROM {1} WHERE 1=0;", new String[] { str2, str3 });
    
    execute(new Response(new JsonEncoder(str5, null, StatementType.UNKNOWN), 1), null, 0);
    
    return localTableRef;
  }
  
  public void mergeTempTable(TableRef paramTableRef1, TableRef paramTableRef2, InsertOptions paramInsertOptions)
    throws Exception
  {
    // Columns are read from the normalized name. The SQL uses the name as given by the caller.
    String str1 = normalizeIdentifier(paramTableRef2.getName());
    TableRef localTableRef = TableRef.builderWith(normalizeIdentifier(paramTableRef2.getCatalog()), normalizeIdentifier(paramTableRef2.getSchema()), str1).build();
    
    String str2 = getSqlTableName(paramTableRef2);
    FieldRef[] arrayOfFieldRef = getColumns(localTableRef.getCatalog(), localTableRef.getSchema(), localTableRef.getName(), (String)null);
    
    ArrayList localArrayList = new ArrayList();
    List localList = new ArrayList();
    // Records the position of each key column in the column list. buildMergeStatement matches keys
    // by these positions, so both lists must keep the same order.
    for (int j = 0; j < arrayOfFieldRef.length; j++)
    {
      FieldRef localFieldRef = arrayOfFieldRef[j];
      localArrayList.add(localFieldRef.getName());
      if (TempTableHelper.isKeyField(localFieldRef, paramInsertOptions)) {
        localList.add(Integer.valueOf(j));
      }
    }
    // Unboxed into an int array. If there are no key columns it is empty, and the join condition
    // in the statement is then empty too.
    int[] arrayOfInt = new int[localList.size()];
    for (int k = 0; k < arrayOfInt.length; k++) {
      arrayOfInt[k] = ((Integer)localList.get(k)).intValue();
    }
    String str3 = buildMergeStatement(str2, getSqlTableName(paramTableRef1), localArrayList, arrayOfInt);
    
    execute(new Response(new JsonEncoder(str3, null, StatementType.UNKNOWN), 1), null, 0);
  }
  
  public FieldRef[] getColumns(String paramString1, String paramString2, String paramString3, String paramString4)
    throws Exception
  {
    checkConnection();
    
    log(Settings.format("Invoking getColumns({0}, {1}, {2})", new String[] { paramString1, paramString2, paramString3 }), 2);
    
    // Catalog and schema are passed as null because the driver is queried by table name only.
    List localList = getUniqueKeyColumns(null, null, paramString3);
    
    return buildColumns(new ResultSetReader(connection.getMetaData().getColumns(null, null, paramString3, null)), localList, paramString1, paramString2, paramString3);
  }
  
  /**
   * Collects the column names of every unique index on the table, in driver order. A column in
   * several unique indexes appears more than once.
   */
  List<String> getUniqueKeyColumns(String paramString1, String paramString2, String paramString3)
    throws Exception
  {
    List localList = new ArrayList();
    ResultSet localResultSet = null;
    try
    {
      // unique=true limits the result to unique indexes; approximate=true lets the driver return
      // cached statistics.
      localResultSet = connection.getMetaData().getIndexInfo(null, null, paramString3, true, true);
      while (localResultSet.next())
      {
        String str = localResultSet.getString("COLUMN_NAME");
        // Null names (such as statistics rows) are skipped.
        if (str != null) {
          localList.add(str);
        }
      }
    }
    finally
    {
      // A close failure is swallowed so it cannot hide an exception from the loop or replace the
      // result.
      try
      {
        if (localResultSet != null) {
          localResultSet.close();
        }
      }
      catch (Exception localException2) {}
    }
    return localList;
  }
  
  protected TableInfo[] loadTables(String paramString1, String paramString2, String paramString3, boolean paramBoolean)
    throws Exception
  {
    // The boolean picks one table type only: TABLE when true, VIEW when false.
    return buildTables(new ResultSetReader(connection.getMetaData().getTables(null, null, paramString3, new String[] { paramBoolean ? "TABLE" : "VIEW" })), paramString1, paramString2, paramBoolean);
  }
  
  public String getDefaultSchema()
  {
    return "Access";
  }
  
  protected String buildConnectionString(HashMap<String, String> paramHashMap)
    throws Exception
  {
    // The result has the form jdbc:odbc:Driver=<driver>;DBQ=<path>;
    StringBuffer localStringBuffer = new StringBuffer();
    
    String str = (String)paramHashMap.get("Driver");
    // Driver and DBQ are both required. A missing or empty value throws before any URL is
    // returned.
    if (PlatformUtil.isEmpty(str)) {
      throw new ProcessingException("Access", "You must provide a driver to connect access.");
    }
    localStringBuffer.append("jdbc:odbc:").append("Driver=").append(str).append(";");
    
    str = (String)paramHashMap.get("DBQ");
    if ((str != null) && (str.length() > 0))
    {
      localStringBuffer.append("DBQ=").append(str).append(";");
    }
    else
    {
      throw new ProcessingException("Access", "You must provide a DBQ to connect access.");
    }
    return localStringBuffer.toString();
  }
  
  protected SqlBuilder createSqlBuilder(String paramString1, String paramString2, HashMap<String, String> paramHashMap)
    throws Exception
  {
    // The catalog and schema arguments and the property map are not used; only the quoting rules
    // matter here.
    return new QuotingSqlBuilder(paramString1, getQuoteSettings());
  }
  
  protected ProviderFeatures createMetadata()
  {
    return new ProviderFeatures(this, false, false);
  }
  
  protected String readCatalogName(ResultSetReader paramResultSetReader)
    throws Exception
  {
    // Catalog and schema names are constants rather than columns read from the result set,
    // matching getCatalogs and getSchemas.
    return "CData";
  }
  
  protected String readSchemaName(ResultSetReader paramResultSetReader)
    throws Exception
  {
    return getDefaultSchema();
  }
  
  protected String getIdentityQuery(String paramString1, String paramString2, String paramString3, String paramString4)
    throws Exception
  {
    return Settings.format("SELECT @@Identity AS {0}", new String[] { paramString1 });
  }
  
  /**
   * The switch has no cases, so every type code comes back unchanged.
   */
  protected int mapColumnType(int paramInt)
  {
    switch (paramInt)
    {
    }
    return paramInt;
  }
  
  public Object convertValue(Object paramObject, int paramInt1, int paramInt2)
    throws Exception
  {
    // Nulls pass straight through without going to the base conversion.
    if (paramObject == null) {
      return null;
    }
    if ((paramObject instanceof Timestamp))
    {
      // clear() resets all fields before the instant is set, so the year check below reads only
      // the converted timestamp.
      Calendar localCalendar = Calendar.getInstance();
      localCalendar.clear();
      
      localCalendar.setTimeInMillis(((Timestamp)paramObject).getTime());
      // Years before 1753 are outside the supported date range
      if (localCalendar.get(1) < 1753)
      {
        // Bit 0x1 of the option flags turns an out-of-range date into null instead of an
        // exception.
        if ((paramInt2 & 0x1) > 0) {
          return null;
        }
        throw new DataConversionException(Settings.format("Value [{0}] does not fall within the expected range,", paramObject.toString()));
      }
    }
    return super.convertValue(paramObject, paramInt1, paramInt2);
  }
  
  /**
   * Does nothing: no statement options are applied for this provider.
   */
  public void configureStatement(Statement paramStatement, int paramInt)
    throws Exception
  {}
  
  public QuoteSettings getQuoteSettings()
  {
    // Identifiers are wrapped in square brackets, e.g. name becomes [name]; "?" is the parameter
    // marker.
    return new QuoteSettings("[%s]", "?", false, true, false, false, false);
  }
  
  protected SchemaModifier getSchemaModifier()
  {
    return (SchemaModifierBase)super.getSchemaModifier();
  }
  
  /**
   * Maps JDBC type codes: NUMERIC (2) to DECIMAL (3), BIT (-7) to BOOLEAN (16), REAL (7) to FLOAT
   * (6). All other codes go to the base mapping.
   */
  protected int mapJdbcType(int paramInt)
  {
    if (2 == paramInt) {
      return 3;
    }
    if (-7 == paramInt) {
      return 16;
    }
    if (7 == paramInt) {
      return 6;
    }
    return super.mapJdbcType(paramInt);
  }
  
  /**
   * Table of native types, keyed by JDBC type code (dataType). The same native name can appear
   * under several codes: VARCHAR and CHAR both get 255-length VARCHAR and unbounded LONGTEXT, and
   * DATE, TIME and TIMESTAMP all map to DATETIME.
   */
  protected Vector getDataTypes()
  {
    Vector localVector = new Vector();
    
    DataTypeInfo localDataTypeInfo1 = new DataTypeInfo();
    localDataTypeInfo1.typeName = "VARCHAR";
    localDataTypeInfo1.dataType = 12;
    localDataTypeInfo1.precision = 255;
    localDataTypeInfo1.createFormat = "VARCHAR";
    localDataTypeInfo1.createParams = null;
    localDataTypeInfo1.localTypeName = "VARCHAR";
    localDataTypeInfo1.fixedSize = true;
    localDataTypeInfo1.searchable = true;
    localDataTypeInfo1.defaultPrecision = null;
    localDataTypeInfo1.defaultScale = null;
    localVector.add(localDataTypeInfo1);
    
    DataTypeInfo localDataTypeInfo2 = new DataTypeInfo();
    localDataTypeInfo2.typeName = "LONGTEXT";
    localDataTypeInfo2.dataType = 12;
    localDataTypeInfo2.precision = Integer.MAX_VALUE;
    localDataTypeInfo2.createFormat = "LONGTEXT";
    localDataTypeInfo2.createParams = null;
    localDataTypeInfo2.localTypeName = "VARCHAR";
    localDataTypeInfo2.fixedSize = true;
    localDataTypeInfo2.searchable = true;
    localDataTypeInfo2.defaultPrecision = null;
    localDataTypeInfo2.defaultScale = null;
    localVector.add(localDataTypeInfo2);
    
    DataTypeInfo localDataTypeInfo3 = new DataTypeInfo();
    localDataTypeInfo3.typeName = "VARCHAR";
    localDataTypeInfo3.dataType = 1;
    localDataTypeInfo3.precision = 255;
    localDataTypeInfo3.createFormat = "VARCHAR";
    localDataTypeInfo3.createParams = null;
    localDataTypeInfo3.localTypeName = "CHAR";
    localDataTypeInfo3.fixedSize = true;
    localDataTypeInfo3.searchable = true;
    localDataTypeInfo3.defaultPrecision = null;
    localDataTypeInfo3.defaultScale = null;
    localVector.add(localDataTypeInfo3);
    
    DataTypeInfo localDataTypeInfo4 = new DataTypeInfo();
    localDataTypeInfo4.typeName = "LONGTEXT";
    // This is the only entry with a sourceType, 12 (VARCHAR).
    localDataTypeInfo4.baseType = 12;
    localDataTypeInfo4.dataType = 1;
    localDataTypeInfo4.precision = Integer.MAX_VALUE;
    localDataTypeInfo4.createFormat = "LONGTEXT";
    localDataTypeInfo4.createParams = null;
    localDataTypeInfo4.localTypeName = "CHAR";
    localDataTypeInfo4.fixedSize = true;
    localDataTypeInfo4.searchable = true;
    localDataTypeInfo4.defaultPrecision = null;
    localDataTypeInfo4.defaultScale = null;
    localVector.add(localDataTypeInfo4);
    
    DataTypeInfo localDataTypeInfo5 = new DataTypeInfo();
    localDataTypeInfo5.typeName = "BIT";
    localDataTypeInfo5.dataType = 16;
    localDataTypeInfo5.precision = 1;
    localDataTypeInfo5.createFormat = "BIT";
    localDataTypeInfo5.createParams = null;
    localDataTypeInfo5.localTypeName = "BIT";
    localDataTypeInfo5.fixedSize = true;
    localDataTypeInfo5.searchable = true;
    localDataTypeInfo5.defaultPrecision = null;
    localDataTypeInfo5.defaultScale = null;
    localVector.add(localDataTypeInfo5);
    
    DataTypeInfo localDataTypeInfo6 = new DataTypeInfo();
    localDataTypeInfo6.typeName = "LONGBINARY";
    localDataTypeInfo6.dataType = -2;
    localDataTypeInfo6.precision = Integer.MAX_VALUE;
    localDataTypeInfo6.createFormat = "LONGBINARY";
    localDataTypeInfo6.createParams = null;
    localDataTypeInfo6.localTypeName = "BINARY";
    localDataTypeInfo6.fixedSize = true;
    localDataTypeInfo6.searchable = true;
    localDataTypeInfo6.defaultPrecision = null;
    localDataTypeInfo6.defaultScale = null;
    localVector.add(localDataTypeInfo6);
    
    DataTypeInfo localDataTypeInfo7 = new DataTypeInfo();
    localDataTypeInfo7.typeName = "LONGBINARY";
    localDataTypeInfo7.dataType = -3;
    localDataTypeInfo7.precision = Integer.MAX_VALUE;
    localDataTypeInfo7.createFormat = "LONGBINARY";
    localDataTypeInfo7.createParams = null;
    localDataTypeInfo7.localTypeName = "VARBINARY";
    localDataTypeInfo7.fixedSize = true;
    localDataTypeInfo7.searchable = true;
    localDataTypeInfo7.defaultPrecision = null;
    localDataTypeInfo7.defaultScale = null;
    localVector.add(localDataTypeInfo7);
    
    DataTypeInfo localDataTypeInfo8 = new DataTypeInfo();
    localDataTypeInfo8.typeName = "LONG";
    localDataTypeInfo8.dataType = -5;
    localDataTypeInfo8.precision = 19;
    localDataTypeInfo8.createFormat = "LONG";
    localDataTypeInfo8.createParams = null;
    localDataTypeInfo8.localTypeName = "BIGINT";
    localDataTypeInfo8.fixedSize = true;
    localDataTypeInfo8.searchable = true;
    localDataTypeInfo8.defaultPrecision = null;
    localDataTypeInfo8.defaultScale = null;
    localVector.add(localDataTypeInfo8);
    
    DataTypeInfo localDataTypeInfo9 = new DataTypeInfo();
    localDataTypeInfo9.typeName = "LONG";
    localDataTypeInfo9.dataType = 4;
    localDataTypeInfo9.precision = 19;
    localDataTypeInfo9.createFormat = "LONG";
    localDataTypeInfo9.createParams = null;
    localDataTypeInfo9.localTypeName = "INTEGER";
    localDataTypeInfo9.fixedSize = true;
    localDataTypeInfo9.searchable = true;
    localDataTypeInfo9.defaultPrecision = null;
    localDataTypeInfo9.defaultScale = null;
    localVector.add(localDataTypeInfo9);
    
    DataTypeInfo localDataTypeInfo10 = new DataTypeInfo();
    localDataTypeInfo10.typeName = "SHORT";
    localDataTypeInfo10.dataType = 5;
    localDataTypeInfo10.precision = 5;
    localDataTypeInfo10.createFormat = "SHORT";
    localDataTypeInfo10.createParams = null;
    localDataTypeInfo10.localTypeName = "SMALLINT";
    localDataTypeInfo10.fixedSize = true;
    localDataTypeInfo10.searchable = true;
    localDataTypeInfo10.defaultPrecision = null;
    localDataTypeInfo10.defaultScale = null;
    localVector.add(localDataTypeInfo10);
    
    DataTypeInfo localDataTypeInfo11 = new DataTypeInfo();
    localDataTypeInfo11.typeName = "SINGLE";
    localDataTypeInfo11.dataType = 6;
    localDataTypeInfo11.precision = 24;
    localDataTypeInfo11.createFormat = "SINGLE";
    localDataTypeInfo11.createParams = null;
    localDataTypeInfo11.localTypeName = "FLOAT";
    localDataTypeInfo11.fixedSize = true;
    localDataTypeInfo11.searchable = true;
    localDataTypeInfo11.defaultPrecision = null;
    localDataTypeInfo11.defaultScale = null;
    localVector.add(localDataTypeInfo11);
    
    DataTypeInfo localDataTypeInfo12 = new DataTypeInfo();
    localDataTypeInfo12.typeName = "DOUBLE";
    localDataTypeInfo12.dataType = 8;
    localDataTypeInfo12.precision = 53;
    localDataTypeInfo12.createFormat = "DOUBLE";
    localDataTypeInfo12.createParams = null;
    localDataTypeInfo12.localTypeName = "DOUBLE";
    localDataTypeInfo12.fixedSize = true;
    localDataTypeInfo12.searchable = true;
    localDataTypeInfo12.defaultPrecision = null;
    localDataTypeInfo12.defaultScale = null;
    localVector.add(localDataTypeInfo12);
    
    DataTypeInfo localDataTypeInfo13 = new DataTypeInfo();
    localDataTypeInfo13.typeName = "CURRENCY";
    localDataTypeInfo13.dataType = 3;
    localDataTypeInfo13.precision = 53;
    localDataTypeInfo13.createFormat = "CURRENCY";
    localDataTypeInfo13.createParams = null;
    localDataTypeInfo13.localTypeName = "DECIMAL";
    localDataTypeInfo13.fixedSize = true;
    localDataTypeInfo13.searchable = true;
    localDataTypeInfo13.defaultPrecision = null;
    localDataTypeInfo13.defaultScale = null;
    localVector.add(localDataTypeInfo13);
    
    DataTypeInfo localDataTypeInfo14 = new DataTypeInfo();
    localDataTypeInfo14.typeName = "DATETIME";
    localDataTypeInfo14.dataType = 91;
    localDataTypeInfo14.precision = 8;
    localDataTypeInfo14.createFormat = "DATETIME";
    localDataTypeInfo14.createParams = null;
    localDataTypeInfo14.localTypeName = "DATE";
    localDataTypeInfo14.fixedSize = true;
    localDataTypeInfo14.searchable = true;
    localDataTypeInfo14.defaultPrecision = null;
    localDataTypeInfo14.defaultScale = null;
    localVector.add(localDataTypeInfo14);
    
    DataTypeInfo localDataTypeInfo15 = new DataTypeInfo();
    localDataTypeInfo15.typeName = "DATETIME";
    localDataTypeInfo15.dataType = 92;
    localDataTypeInfo15.precision = 8;
    localDataTypeInfo15.createFormat = "DATETIME";
    localDataTypeInfo15.createParams = null;
    localDataTypeInfo15.localTypeName = "TIME";
    localDataTypeInfo15.fixedSize = true;
    localDataTypeInfo15.searchable = true;
    localDataTypeInfo15.defaultPrecision = null;
    localDataTypeInfo15.defaultScale = null;
    localVector.add(localDataTypeInfo15);
    
    DataTypeInfo localDataTypeInfo16 = new DataTypeInfo();
    localDataTypeInfo16.typeName = "DATETIME";
    localDataTypeInfo16.dataType = 93;
    localDataTypeInfo16.precision = 8;
    localDataTypeInfo16.createFormat = "DATETIME";
    localDataTypeInfo16.createParams = null;
    localDataTypeInfo16.localTypeName = "TIMESTAMP";
    localDataTypeInfo16.fixedSize = true;
    localDataTypeInfo16.searchable = true;
    localDataTypeInfo16.defaultPrecision = null;
    localDataTypeInfo16.defaultScale = null;
    localVector.add(localDataTypeInfo16);
    
    return localVector;
  }
  
  protected Hashtable parseConnectionString(String paramString)
    throws Exception
  {
    return ConnectionStringParser.parse(stripPrefix(paramString, PREFIXES));
  }
  
  /**
   * Timestamp columns (type 93) are read using the provider's timestampMode. Every other type goes
   * to the base reader.
   */
  protected Object readValue(ResultSet paramResultSet, int paramInt1, int paramInt2)
    throws Exception
  {
    if (paramInt2 == 93) {
      return readTimestamp(paramResultSet, paramInt1, timestampMode);
    }
    return super.readValue(paramResultSet, paramInt1, paramInt2);
  }
  
  // Builds an UPDATE ... RIGHT JOIN statement that copies rows from the source table into the target, joined on key columns.
  private String buildMergeStatement(String paramString1, String paramString2, List<String> paramList, int[] paramArrayOfInt)
  {
    StringBuilder localStringBuilder1 = new StringBuilder();
    StringBuilder localStringBuilder2 = new StringBuilder();
    StringBuilder localStringBuilder3 = new StringBuilder();
    StringBuilder localStringBuilder4 = new StringBuilder();
    for (int i = 0; i < paramList.size(); i++)
    {
      String str = (String)paramList.get(i);
      if (localStringBuilder3.length() > 0) {
        localStringBuilder3.append(",");
      }
      localStringBuilder3.append(quoteIdentifier(str));
      // Finds the key positions by a linear scan, so the cost is columns times keys. Each matching
      // key adds one A.x=B.x term joined with AND.
      for (int j = 0; j < paramArrayOfInt.length; j++) {
        if (paramArrayOfInt[j] == i)
        {
          if (localStringBuilder1.length() > 0) {
            localStringBuilder1.append(" AND ");
          }
          localStringBuilder1.append("A.").append(quoteIdentifier(str)).append("=B.").append(quoteIdentifier(str));
        }
      }
      if (localStringBuilder2.length() > 0) {
        localStringBuilder2.append(",");
      }
      localStringBuilder2.append("A.").append(quoteIdentifier(str)).append("=B.").append(quoteIdentifier(str));
      if (localStringBuilder4.length() > 0) {
        localStringBuilder4.append(",");
      }
      localStringBuilder4.append("B.").append(quoteIdentifier(str));
    }
    return "UPDATE " + paramString1 + " AS A RIGHT JOIN " + paramString2 + " AS B ON (" + localStringBuilder1
      .toString() + ")" + (localStringBuilder2.length() > 0 ? " SET " + localStringBuilder2
      .toString() : "");
  }
  
  /**
   * Matches on a substring of the driver name, ignoring case; null or empty input gives false.
   */
  public static boolean supportsDriver(String paramString)
  {
    return (!PlatformUtil.isEmpty(paramString)) && ((PlatformUtil.contains(paramString, "sqlite", true)) || (PlatformUtil.contains(paramString, "sun.jdbc.odbc.JdbcOdbcDriver", true)));
  }
}
