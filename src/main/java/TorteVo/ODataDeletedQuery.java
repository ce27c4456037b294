package TorteVo;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * The operation acumaticaadoODataGetDeleted (GETDELETED of the ODataV4 sys_data): the records the
 * service reports as removed in the delta of the table's set from the start of its change tracking
 * ($deltatoken=0), each as Id (the entity's @id) and the key columns.
 */
public class ODataDeletedQuery implements MetadataProvider {

  @Override
  public void execute(DataStore store) throws ProcessingException {
    ConnectionInfo connection = (ConnectionInfo) store.getObject("connection");
    TableMeta table = ConnectionStringParser.findTable(connection, null, null, ODataRestQuery.tableName(store), true, false);
    AcumaticaConnection client = ConnectionUtil.getApiClient(connection);
    // The token is appended as it is, so TableHref must have no query string of its own.
    String url = table.get("other:TableHref") + "?$deltatoken=0";
    JsonNode reply = AcumaticaConnection.parseJson(client.executeForString("GET", ConnectionUtil.buildRequestForUrl(store, url))).getNode();
    // A reply without value gives no rows.
    for (JsonNode entity : reply.path("value")) {
      // Only entries marked @removed become rows; changed entities are skipped. Id is null when an
      // entry has no @id.
      if (entity.has("@removed")) {
        store.setOutput("Id", entity.path("@id").asText(null));
        for (FieldRef c : ConnectionStringParser.getColumns(connection, table.getName())) {
          // A key column the entry lacks is not output.
          if (c.isKey() && entity.hasNonNull(c.getName())) {
            store.setOutput(c.getName(), ODataRestQuery.toValue(c, entity.get(c.getName()).asText()));
          }
        }
        store.pushRow();
      }
    }
  }

  @Override
  public String getName() {
    return "acumaticaadoODataGetDeleted";
  }
}
