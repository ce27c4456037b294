package TorteVo;

import com.fasterxml.jackson.databind.JsonNode;

/** A swagger property that refers to a schema ("$ref"). */
public class ReferenceProperty extends SchemaProperty {
  ReferenceProperty(JsonNode node) {
    super(node);
  }

  /** The name of the referred schema: the last segment of the reference. */
  public String getTarget() {
    // Example: "#/definitions/Order" gives "Order". A reference with no '/' is returned whole.
    String ref = node.get("$ref").asText();
    return ref.substring(ref.lastIndexOf('/') + 1);
  }
}
