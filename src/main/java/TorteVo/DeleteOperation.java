/*
 * Finds the current query's table on the connection, sends one DELETE for the Id input, then
 * returns that Id as a single output row.
 */
package TorteVo;

/** Deletes the record of a REST table whose Id is the input: DELETE {TableHref}/{Id}. */
public class DeleteOperation implements MetadataProvider {
  @Override
  public void execute(DataStore store) throws ProcessingException {
    ConnectionInfo connection = (ConnectionInfo) store.getObject("connection");
    TableMeta table = ConnectionStringParser.findTable(connection, null, null, ((BaseStatement) store.getObject("query")).getTableName(), true, false);
    String id = store.getString("Id");
    // Without an Id the URL would end in "/" and name no record, so the call stops before any
    // request is sent.
    if (PlatformUtil.isEmpty(id)) {
      throw ErrorUtil.create("The record to delete from '" + table.getName() + "' has no Id.");
    }
    RequestParams params = ConnectionUtil.buildRequest(store);
    AcumaticaConnection client = ConnectionUtil.getApiClient(connection);
    // The Id is URL-encoded, so a key that contains "/" or spaces stays one path segment.
    client.execute("DELETE", client.createCall(params, table.get("other:TableHref") + "/" + PlatformUtil.urlEncode(id), null, null), params);
    // The output row is written only when client.execute returns without throwing.
    store.setOutput("Id", id);
    store.pushRow();
  }

  @Override
  public String getName() {
    return "acumaticaadoExecuteDelete";
  }
}
