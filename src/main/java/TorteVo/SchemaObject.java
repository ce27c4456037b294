package TorteVo;

import com.fasterxml.jackson.databind.JsonNode;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * A schema of a swagger document: its base schema (the "$ref" of "allOf", e.g.
 * "#/definitions/Entity") and its properties, its own and those given beside the base in "allOf".
 */
public class SchemaObject {
  private String reference;
  private Hashtable<String, SchemaProperty> properties;

  SchemaObject(JsonNode node) {
    // With several "$ref" parts, the last one becomes the reference.
    for (JsonNode part : node.path("allOf")) {
      if (part.has("$ref")) {
        reference = part.get("$ref").asText();
      }
      // Properties from allOf are added first; the schema's own properties replace any of the same
      // name.
      addProperties(part.get("properties"));
    }
    addProperties(node.get("properties"));
  }

  private void addProperties(JsonNode props) {
    if (props != null) {
      // Created on first use, so a schema with no properties object keeps null.
      properties = properties == null ? new Hashtable<>() : properties;
      for (Iterator<Map.Entry<String, JsonNode>> it = props.fields(); it.hasNext();) {
        Map.Entry<String, JsonNode> e = it.next();
        properties.put(e.getKey(), SchemaProperty.of(e.getValue()));
      }
    }
  }

  public String getReference() {
    return reference;
  }

  /** The properties by name, or null when the schema has none. */
  public Hashtable<String, SchemaProperty> getProperties() {
    return properties;
  }
}
