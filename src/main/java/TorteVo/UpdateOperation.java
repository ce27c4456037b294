/*
 * Updates one row identified by its key columns. execute resolves the table and its keys, builds a
 * JSON body, confirms with a generated SELECT that the row exists, and sends a PUT whose reply is
 * parsed by a JsonDocument with this object as its handler. finish then reads the parsed item,
 * checks that the written columns took their new values, maps the values into the store and pushes
 * a row. finish reads fields that execute sets (columnValues, existing, selectQuery, keyColumns,
 * reader), so it depends on execute having run first on the same instance.
 */
package TorteVo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class UpdateOperation
  implements Operation, MetadataProvider
{
  private ConnectionInfo connection;
  private TableMeta tableInfo;
  private ODataQueryBuilder queryBuilder;
  private Hashtable<String, ColumnMapping> columnValues;
  private Hashtable<String, String> columnMap;
  private RequestParams existing;
  private BaseStatement selectQuery;
  private List<String> keyColumns;
  private JsonDocument reader;
  
  @Override
  public void execute(DataStore store)
    throws ProcessingException
  {
    connection = ((ConnectionInfo)store.getObject("connection"));
    // A WHERE with more than key equalities is handed to the bulk handler and this single-row
    // path does not run.
    if (!BulkUpdateHandler.isSingleRow(store))
    {
      BulkUpdateHandler.dispatch(store);
      return;
    }
    RequestParams params = ConnectionUtil.buildRequest(store);
    
    BaseStatement query = (BaseStatement)store.getObject("query");
    TableRef table = query.getTableRef();
    tableInfo = ConnectionStringParser.findTable(connection, null, null, table.getName(), true, false);
    
    ColumnCollection schema = ConnectionStringParser.getColumns(connection, tableInfo.getName());
    columnMap = ConnectionUtil.getColumnMappings(schema);
    queryBuilder = new ODataQueryBuilder(schema, query, tableInfo, QueryType.UPDATE);
    
    keyColumns = loadKeyColumns(connection, table);
    
    columnValues = queryBuilder.getColumnValues();
    
    String tableHref = tableInfo.get("other:TableHref");
    JsonBuilder body;
    // This branch applies only when the sole key column is named exactly "Id"; composite keys and
    // differently named keys take the other branch.
    if ((keyColumns.size() == 1) && (PlatformUtil.areEqual(keyColumns.get(0), "Id")))
    {
      // the single Id key goes into the body path instead of the column list
      ColumnMapping column = columnValues.get("Id");
      if (column == null) {
        throw ErrorUtil.create("The query requires Id in the where clause.");
      }
      // Id is taken out so the body builder does not write it as a column, placed at /json/id
      // instead, and then put back because buildSelectQuery filters on the keys still present in
      // columnValues.
      columnValues.remove("Id");
      body = ConnectionUtil.buildUpdateBody(connection, query, tableInfo, schema, columnValues);
      body.add("/json/id", column.value, ValueKind.SCALAR);
      columnValues.put("Id", column);
    }
    else
    {
      body = ConnectionUtil.buildUpdateBody(connection, query, tableInfo, schema, columnValues);
    }
    existing = findExisting();
    // Throws before any PUT when the SELECT finds no row, or when the row has no value for the
    // first key column.
    ensureExists(existing);
    
    store.setOutput("entityname", tableInfo.getName());
    
    reader = new JsonDocument(store);
    // The parser is lenient, joins nested names with '_', starts at /json and reports to this
    // object as its handler.
    reader.setStrict(false);
    reader.setSeparator('_');
    reader.setHandler(this);
    reader.setRootPath("/json");
    
    AcumaticaConnection client = ConnectionUtil.getApiClient(connection);
    // The PUT goes to the table's other:TableHref address with the body text, and the reader
    // parses the reply.
    client.execute("PUT", client.createCall(params, tableHref, body.toString(), reader), params);
  }
  
  private void ensureExists(RequestParams row)
    throws ProcessingException
  {
    if ((row == null) || (row.get(keyColumns.get(0)) == null)) {
      throw ErrorUtil.create(Messages.get("The entry you are trying to update does not exists"));
    }
  }
  
  private BaseStatement buildSelectQuery()
    throws ProcessingException
  {
    TableRef table = TableRef.builderWith(tableInfo.get("CatalogName"), tableInfo.get("SchemaName"), tableInfo.getName()).build();
    
    NodeList<ColumnRef> columns = new NodeList<ColumnRef>();
    Expression filter = null;
    // Each key present in columnValues is removed from it, selected, and matched by a string
    // equality on the filter value looked up under its lower-cased name. For example, keys A and B
    // give A = 'a' AND B = 'b'. If no key is present, the SELECT has no filter, and removing the
    // keys means changedColumns never compares them.
    for (String key : keyColumns) {
      if (columnValues.containsKey(key))
      {
        columnValues.remove(key);
        ColumnRef col = new ColumnRef(table, key);
        columns.add(col);
        String value = queryBuilder.getFilterValues().get(key.toLowerCase()).value;
        ComparisonExpression equality = new ComparisonExpression(col, ComparisonOperator.EQUAL, new Literal(ValueType.STRING, value));
        if (filter == null) {
          filter = equality;
        } else {
          filter = new BinaryCondition(filter, LogicalOperator.And, equality);
        }
      }
    }
    // The remaining columns are listed in sorted order when the connection asks for ordering, and
    // in Hashtable enumeration order otherwise.
    if (ConnectionStringParser.isOrdered(connection))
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
    SelectStatement query = new SelectStatement(columns, filter, table);
    try
    {
      return query.parse();
    }
    catch (Exception e)
    {
      // The error text carries both the generated query and the cause's text.
      throw ErrorUtil.wrap(e, new ErrorDetail.Builder().format("Could not normalize generated SELECT query during UPDATE operation. {0}\n{1}", new Object[] { query, PlatformUtil.toText(e) }).build());
    }
  }
  
  private RequestParams findExisting()
    throws ProcessingException
  {
    // The SELECT is built once and reused, so the re-read in verifyNotChanged queries the same
    // columns and filter even though columnValues no longer holds the keys.
    selectQuery = (selectQuery == null ? buildSelectQuery() : selectQuery);
    RequestParams[] rows = SqlExecutor.execute(selectQuery, connection);
    // Only the first returned row is used; no rows yields null, which ensureExists rejects.
    return rows.length == 0 ? null : rows[0];
  }
  
  @Override
  public void finish(DataStore store)
    throws ProcessingException
  {
    RequestParams updated = reader.getCurrentItem();
    
    verifyNotChanged(updated);
    ConnectionUtil.mapColumns(store, updated, columnMap);
    
    store.pushRow();
  }
  
  public String changedColumns(RequestParams updated, RequestParams selected, boolean byColumnName)
    throws ProcessingException
  {
    Enumeration<String> keys = columnValues.keys();
    StringBuilder changedCols = new StringBuilder();
    while (keys.hasMoreElements())
    {
      String key = keys.nextElement();
      // Paths with "/" are flattened to "_" to match stored field names; with byColumnName the
      // plain key is used instead.
      String sqlKey = PlatformUtil.replace(!byColumnName ? columnValues.get(key).updateName : key, "/", "_");
      // selected is the row of the driver's SELECT, whose values are by column name.
      String newVal = PlatformUtil.coalesce(selected.get(key), "");
      String origVal = columnValues.get(key).value;
      String remoteVal = PlatformUtil.coalesce(updated.get(sqlKey), "");
      
      // A column is reported when the returned value still equals the pre-update value but differs
      // from the value written. For example, with existing "A", written "B" and returned "A", the
      // column is listed, while a returned "B" is not.
      boolean changed = (PlatformUtil.areEqual(remoteVal, newVal)) && (!PlatformUtil.areEqual(remoteVal, origVal));
      if (changed) {
        // Reported names are joined with commas, as in "Name,City".
        changedCols.append(changedCols.length() == 0 ? key : "," + key);
      }
    }
    return changedCols.toString();
  }
  
  public void verifyNotChanged(RequestParams updated)
    throws ProcessingException
  {
    // The reply is first compared by update names. Only when that flags columns is the row read
    // again and compared by column names, and the error is thrown only if the fresh row still
    // shows the old values.
    String changedColumns = changedColumns(updated, existing, false);
    if (!PlatformUtil.isEmpty(changedColumns))
    {
      updated = findExisting();
      ensureExists(updated);
      changedColumns = changedColumns(updated, existing, true);
      if (!PlatformUtil.isEmpty(changedColumns)) {
        throw ErrorUtil.formatted("The columns '{0}' have not been updated", changedColumns);
      }
    }
  }
  
  private static List<String> loadKeyColumns(ConnectionInfo connection, TableRef table)
    throws ProcessingException
  {
    ColumnCollection columns;
    try
    {
      columns = ConnectionStringParser.getColumns(connection, table.getName());
    }
    catch (Exception e)
    {
      throw ErrorUtil.wrap(e);
    }
    List<String> pks = new ArrayList();
    
    // Key order follows the table's columns, and ensureExists relies on the first entry.
    for (FieldRef column : columns) {
      if (column.isKey()) {
        pks.add(column.getName());
      }
    }
    // A table with no key columns yields an empty list.
    return pks;
  }
  
  @Override
  public String getName()
  {
    return null;
  }
}
