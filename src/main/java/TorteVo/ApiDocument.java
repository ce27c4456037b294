/*
 * Wraps a parsed swagger or OpenAPI JSON tree and indexes it once, in the constructor, into a map
 * from path to its operations and a map from schema name to schema. The static load call fetches
 * the text through the client, parses it and rejects a root that is not a JSON object before the
 * constructor runs. Later getters read only these maps or the kept root, so the indexes reflect
 * the document as it was at construction.
 */
package TorteVo;

import com.fasterxml.jackson.databind.JsonNode;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * A swagger 2.0 ("definitions") or OpenAPI 3 ("components/schemas") document: its paths with
 * their operations, its schemas and its info.
 */
public class ApiDocument {
  private final JsonNode root;
  private final Hashtable<String, OperationMap> paths = new Hashtable<>();
  private final Hashtable<String, SchemaObject> schemas = new Hashtable<>();

  ApiDocument(JsonNode root) {
    this.root = root;
    // path() yields a missing node with no fields when "paths" is absent, so the map is left empty
    // rather than failing.
    for (Iterator<Map.Entry<String, JsonNode>> it = root.path("paths").fields(); it.hasNext();) {
      Map.Entry<String, JsonNode> p = it.next();
      OperationMap ops = new OperationMap();
      for (Iterator<Map.Entry<String, JsonNode>> m = p.getValue().fields(); m.hasNext();) {
        Map.Entry<String, JsonNode> op = m.next();
        // Only object members of a path item are kept as operations; any non-object member, such
        // as an array, is skipped.
        if (op.getValue().isObject()) {
          // Method names are lowercased, so "GET" and "get" share one key and the later one
          // replaces the earlier.
          ops.getOperations().put(op.getKey().toLowerCase(), new OperationInfo(op.getKey().toLowerCase(), op.getValue()));
        }
      }
      paths.put(p.getKey(), ops);
    }
    // The schema section is picked by whether the root has an "openapi" key: "components/schemas"
    // if it does, "definitions" otherwise.
    JsonNode defs = usesComponents() ? root.path("components").path("schemas") : root.path("definitions");
    for (Iterator<Map.Entry<String, JsonNode>> it = defs.fields(); it.hasNext();) {
      Map.Entry<String, JsonNode> d = it.next();
      schemas.put(d.getKey(), new SchemaObject(d.getValue()));
    }
  }

  /** GETs the document at url with the request params, through the client's renewal of a refused OAuth token. */
  public static ApiDocument load(AcumaticaConnection client, RequestParams params, String url, Object transport) throws ProcessingException {
    RestRequest request = new RestRequest(params, transport);
    request.setUrl(url);
    StringCollector body = new StringCollector();
    client.send("GET", new HttpCall(request, body), params);
    JsonDocument doc = AcumaticaConnection.parseJson(body.getBuffer().toString());
    // A body that does not parse, or parses to an array or scalar, is refused here.
    if (doc.getNode() == null || !doc.getNode().isObject()) {
      throw ErrorUtil.create("The document at " + url + " is not a swagger document.");
    }
    return new ApiDocument(doc.getNode());
  }

  public Hashtable<String, OperationMap> getPaths() {
    return paths;
  }

  public Hashtable<String, SchemaObject> getSchemas() {
    return schemas;
  }

  public boolean usesComponents() {
    return root.has("openapi");
  }

  public ApiInfo getInfo() {
    // The version is null when "info" has no "version"; with no "info" at all, the result is null.
    return root.has("info") ? new ApiInfo(root.get("info").path("version").asText(null)) : null;
  }

  /** The operation's id, by which a request of the given content type names it. */
  public String resolve(OperationInfo operation, String mimeType) {
    // The result is null when the operation has no "operationId".
    return operation.node.path("operationId").asText(null);
  }
}
