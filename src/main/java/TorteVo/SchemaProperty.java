package TorteVo;

import com.fasterxml.jackson.databind.JsonNode;

/** A property of a swagger schema: its type ("string", ...) and format ("date-time", ...). */
public class SchemaProperty {
  protected final JsonNode node;

  SchemaProperty(JsonNode node) {
    this.node = node;
  }

  static SchemaProperty of(JsonNode node) {
    // A $ref takes precedence over items; a node with neither is a plain property.
    return node.has("$ref") ? new ReferenceProperty(node) : node.has("items") ? new ArrayProperty(node) : new SchemaProperty(node);
  }

  /** The format when there is one, else the type; null if neither is given. */
  public String getTypeName() {
    // Format takes precedence, so type "string" with format "date-time" gives "date-time".
    return node.has("format") ? node.get("format").asText() : node.has("type") ? node.get("type").asText() : null;
  }

  /** "ref" for a reference, else the type ("array", "object", "string", ...). */
  public String getKind() {
    // A node without a type gives null.
    return node.has("$ref") ? "ref" : node.path("type").asText(null);
  }
}
