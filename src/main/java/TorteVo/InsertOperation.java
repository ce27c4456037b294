package TorteVo;

import java.util.Hashtable;

/**
 * Inserts one row into a REST table: PUTs the row's fields (child rows from a #temp table, linked
 * objects as JSON) to the table's href without an id, and gives back the new record's Id and keys.
 */
public class InsertOperation implements MetadataProvider, Operation {
  private ColumnCollection columns;
  private JsonDocument reader;

  @Override
  public void execute(DataStore store) throws ProcessingException {
    ConnectionInfo connection = (ConnectionInfo) store.getObject("connection");
    BaseStatement query = (BaseStatement) store.getObject("query");
    TableMeta table = ConnectionStringParser.findTable(connection, null, null, query.getTableName(), true, false);
    columns = ConnectionStringParser.getColumns(connection, table.getName());
    Hashtable<String, ColumnMapping> values = new Hashtable<>();
    for (ColumnRef c : query.getColumns()) {
      FieldRef column = columns.getByName(c.getName());
      // An unknown column fails the whole insert before any request is made.
      if (column == null) {
        throw ErrorUtil.create("The column '" + c.getName() + "' does not exist in the table '" + table.getName() + "'.");
      }
      // Keyed by the table's spelling of the column name, not the query's.
      values.put(column.getName(), new ColumnMapping(column, store.getString(c.getName())));
    }
    RequestParams params = ConnectionUtil.buildRequest(store);
    String body = ConnectionUtil.buildUpdateBody(connection, query, table, columns, values).toString();
    reader = new JsonDocument(store);
    // The reader collects the server's reply; finish() reads the returned record from its current
    // item.
    reader.setHandler(this);
    AcumaticaConnection client = ConnectionUtil.getApiClient(connection);
    client.execute("PUT", client.createCall(params, table.get("other:TableHref"), body, reader), params);
  }

  /** The Id and keys of the record the server gave back. */
  @Override
  public void finish(DataStore store) throws ProcessingException {
    for (FieldRef c : columns) {
      String path = c.get("other:internalcolumnname");
      if (ConnectionUtil.isKeyColumn(c) && path != null) {
        // "id" is read as is. Other paths become underscored with "_value" appended, e.g.
        // "Customer/ID" → "Customer_ID_value".
        store.setOutput(c.getName(), reader.getCurrentItem().get(path.equalsIgnoreCase("id") ? path : path.replace('/', '_') + "_value"));
      }
    }
    // One row is pushed even when the table has no key columns.
    store.pushRow();
  }

  @Override
  public String getName() {
    return "acumaticaadoExecuteInsert";
  }
}
