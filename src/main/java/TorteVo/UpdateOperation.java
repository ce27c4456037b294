package TorteVo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Updates one row through a REST PUT, first checking that the row exists and afterwards that every
 * sent column took its new value.
 */
public class UpdateOperation
  implements Operation, MetadataProvider
{
  private ConnectionSettings2 connection;
  private QueryInfo tableInfo;
  private ODataQueryBuilder queryBuilder;
  private Hashtable<String, ColumnValue> columnValues;
  private Hashtable<String, String> columnMap;
  private DataItem existing;
  private JsonEncoder selectQuery;
  private List<String> keyColumns;
  
  @Override
  public void execute(DataStore store)
    throws ProcessingException
  {
    connection = ((ConnectionSettings2)store.getObject("connection"));
    // Multi-row input is handed to the bulk handler and this single-row path does not run.
    if (!BulkUpdateHandler.isSingleRow(store.getInput()))
    {
      store.dispatch(new BulkUpdateHandler(this), store.getInput());
      return;
    }
    DataItem tempStore = RequestHelper.createItem(store);
    
    JsonEncoder query = (JsonEncoder)store.getObject("query");
    TableExpression table = query.getTable();
    tableInfo = QueryUtil.getTableInfo(store, table.getName(), true);
    
    ColumnSchema schema = QueryUtil.getSchema(store, tableInfo.getTableName());
    columnMap = RequestHelper.getColumnMap(schema);
    queryBuilder = new ODataQueryBuilder(schema, table, tableInfo, query.getParameters());
    
    keyColumns = loadKeyColumns(connection, table);
    
    columnValues = queryBuilder.getColumnValues();
    
    String tableHref = tableInfo.getAttribute("other:TableHref");
    RequestBody body;
    if ((keyColumns.size() == 1) && (PlatformUtil.areEqual(keyColumns.get(0), "Id")))
    {
      // the single Id key goes into the body path instead of the column list
      ColumnValue column = columnValues.get("Id");
      // Id is removed only while the body is built and restored right after, because the select
      // and verification steps still need it.
      columnValues.remove("Id");
      body = RequestHelper.buildBody(connection, query, tableInfo, schema, columnValues);
      body.set("/json/id", column.value, ValueType.STRING);
      columnValues.put("Id", column);
    }
    else
    {
      body = RequestHelper.buildBody(connection, query, tableInfo, schema, columnValues);
    }
    // The existence check runs before the PUT, so a missing row fails without sending any request.
    existing = findExisting();
    ensureExists(existing);
    
    store.set("entityname", tableInfo.getTableName());
    
    JsonReader reader = new JsonReader(store);
    reader.setStrict(false);
    reader.setSeparator('_');
    reader.setHandler(this);
    reader.setRootPath("/json");
    
    RestClient client = RequestHelper.getClient(connection);
    client.send("PUT", client.createRequest(tempStore, tableHref, body.toString(), reader), tempStore);
  }
  
  private void ensureExists(DataItem tempStore)
    throws ProcessingException
  {
    // Existence is judged by the first key column only; an empty key list makes get(0) throw.
    if ((tempStore == null) || (tempStore.get(keyColumns.get(0)) == null)) {
      throw ExceptionFactory.create(Messages.format("The entry you are trying to update does not exists"));
    }
  }
  
  private JsonEncoder buildSelectQuery()
    throws ProcessingException
  {
    TableRef table = TableRef.of(tableInfo.getCatalogName(), tableInfo.getSchemaName(), tableInfo.getTableName()).build();
    
    ColumnList columns = new ColumnList();
    Condition filter = null;
    for (String key : keyColumns) {
      if (columnValues.containsKey(key))
      {
        // Key columns are removed from columnValues, so later change checks cover only non-key
        // columns.
        columnValues.remove(key);
        ColumnRef col = new ColumnRef(table, key);
        columns.add(col);
        // Parameter names are looked up in lower case; a key with no matching parameter throws
        // NullPointerException.
        String value = ((Parameter)queryBuilder.getParameterMap().get(key.toLowerCase())).value;
        Comparison bin = new Comparison(col, ComparisonOperator.EQUAL, new Literal(LiteralType.STRING, value));
        if (filter == null) {
          filter = bin;
        } else {
          filter = new BinaryCondition(filter, LogicalOperator.And, bin);
        }
      }
    }
    if (QueryUtil.useSortedColumns((ConnectionProperties2)connection))
    {
      for (String columnName : PlatformUtil.sortedKeys(columnValues)) {
        columns.add(new ColumnRef(table, columnName));
      }
    }
    else
    {
      Enumeration keys = columnValues.keys();
      while (keys.hasMoreElements())
      {
        String key = (String)keys.nextElement();
        columns.add(new ColumnRef(table, key));
      }
    }
    SelectStatement query = new SelectStatement(columns, null, filter, null, null, false, table, null, false, null, null, false, null);
    try
    {
      QueryParser parser = new ParserFactory().create(connection, 1, query.toString());
      parser.parse();
      return parser.getQuery();
    }
    catch (Exception e)
    {
      throw ExceptionFactory.wrapWithMessage(e, Messages.format("Could not normalize generated SELECT query during UPDATE operation. {0}\n{1}", new Object[] { query, PlatformUtil.describe(e) }));
    }
  }
  
  private DataItem findExisting()
    throws ProcessingException
  {
    // The select query is built once and reused, because building it removes keys from
    // columnValues and cannot be repeated.
    selectQuery = (selectQuery == null ? buildSelectQuery() : selectQuery);
    DataItem[] rows = QueryExecutor.execute(selectQuery, connection);
    return rows.length == 0 ? null : rows[0];
  }
  
  @Override
  public void finish(DataStore store)
    throws ProcessingException
  {
    DataItem entityStore = store.getCurrentItem();
    
    verifyNotChanged(entityStore);
    QueryUtil.mapColumns(entityStore.getValues(), columnMap);
    
    store.complete();
  }
  
  /**
   * Returns a comma-joined list of columns where the two rows agree with each other but differ
   * from the value sent, e.g. "Name,City".
   */
  public String changedColumns(DataItem tempStore1, DataItem tempStore2, boolean setNull)
    throws ProcessingException
  {
    Enumeration<String> keys = columnValues.keys();
    StringBuilder changedCols = new StringBuilder();
    while (keys.hasMoreElements())
    {
      String key = (String)keys.nextElement();
      // Paths with "/" are flattened to "_" to match stored field names; with setNull the plain
      // key is used instead.
      String sqlKey = PlatformUtil.replaceAll(!setNull ? columnValues.get(key).path : key, "/", "_");
      String newVal = PlatformUtil.coalesce(tempStore2.get(sqlKey), "");
      String origVal = columnValues.get(key).value;
      String remoteVal = PlatformUtil.coalesce(tempStore1.get(sqlKey), "");
      
      boolean changed = (PlatformUtil.areEqual(remoteVal, newVal)) && (!PlatformUtil.areEqual(remoteVal, origVal));
      if (changed) {
        changedCols.append(changedCols.length() == 0 ? key : new StringBuilder().append(",").append(key).toString());
      }
    }
    return changedCols.toString();
  }
  
  public void verifyNotChanged(DataItem tempStore)
    throws ProcessingException
  {
    // When the PUT response seems stale, the row is fetched again and compared once more before
    // failing.
    String changedColumns = changedColumns(tempStore, existing, false);
    if (!PlatformUtil.isEmpty(changedColumns))
    {
      tempStore = findExisting();
      ensureExists(tempStore);
      changedColumns = changedColumns(tempStore, existing, true);
      if (!PlatformUtil.isEmpty(changedColumns)) {
        throw Messages.error("The columns '{0}' have not been updated", new Object[] { changedColumns });
      }
    }
  }
  
  private static List<String> loadKeyColumns(ConnectionSettings2 connectionSettings, TableExpression table)
    throws ProcessingException
  {
    ColumnList columns;
    KeyColumnReader schemaProcessor = new KeyColumnReader();
    try
    {
      columns = schemaProcessor.read(connectionSettings, new SchemaLoader(connectionSettings), table);
    }
    catch (Exception e)
    {
      throw ExceptionFactory.wrap((Throwable)e);
    }
    List<String> pks = new ArrayList();
    
    // Key order follows the schema reader, and ensureExists relies on the first entry.
    for (KeyColumn column : (ColumnList<KeyColumn>)columns) {
      pks.add(column.getName());
    }
    return pks;
  }
  
  @Override
  public String getName()
  {
    return null;
  }
}
