/*
 * Reads one table's custom fields from the server and registers each through
 * SwaggerColumnBuilder.finishColumn, using the shared set of column names. load() checks the table
 * first, sends one GET through the connection's API client, then walks the response's "custom"
 * object two levels deep: views, then fields.
 */
package TorteVo;

import com.fasterxml.jackson.databind.JsonNode;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Adds a table's custom fields as columns: the "custom" part of its entity's ad hoc schema
 * ({TableHref}/$adHocSchema), each field of each view as the column "<view>_<field>". A server
 * without that schema gives none.
 */
public class CustomFieldLoader {
  private final DataStore store;
  private final TableMeta table;
  private final HashSet columnNames;

  public CustomFieldLoader(DataStore store, ApiDocument document, TableMeta table, HashSet columnNames) {
    this.store = store;
    this.table = table;
    this.columnNames = columnNames;
  }

  public void load() throws ProcessingException {
    // Views are skipped. A table with no TableHref has no entity URL to ask for a schema.
    if (Settings.matches(table.getType(), "VIEW") || PlatformUtil.isEmpty(table.get("other:TableHref"))) {
      return;
    }
    ConnectionInfo settings = (ConnectionInfo) store.getObject("connection");
    JsonNode custom;
    try {
      RequestParams params = ConnectionUtil.buildRequestForUrl(store, table.get("other:TableHref") + "/$adHocSchema");
      custom = ConnectionUtil.getApiClient(settings).executeForJson("GET", params).getNode().path("custom");
    } catch (ProcessingException e) {
      return;
    }
    // If the response has no "custom" member, path() gives a missing node whose fields() iterator
    // is empty, so nothing is added.
    for (Iterator<Map.Entry<String, JsonNode>> views = custom.fields(); views.hasNext();) {
      Map.Entry<String, JsonNode> view = views.next();
      for (Iterator<Map.Entry<String, JsonNode>> fields = view.getValue().fields(); fields.hasNext();) {
        Map.Entry<String, JsonNode> f = fields.next();
        // A field with no "type" counts as "CustomStringField". The regex drops a leading "Custom"
        // and a trailing "Field", for example "CustomDecimalField" gives "Decimal", then
        // "decimal".
        String type = f.getValue().path("type").asText("CustomStringField").replaceAll("^Custom|Field$", "").toLowerCase();
        // View "Document" with field "UsrNote" becomes column "Document_UsrNote", with internal
        // name "custom/Document/UsrNote".
        SwaggerColumnBuilder.finishColumn(store, columnNames, table, new FieldRef.Builder().setName(view.getKey() + "_" + f.getKey())
            .setDataType(type).setFilterable(true).setProperty("other:customfield", "true")
            .setProperty("other:internalcolumnname", "custom/" + view.getKey() + "/" + f.getKey()));
      }
    }
  }
}
