package TorteVo;

import com.fasterxml.jackson.databind.JsonNode;

/** A swagger property of type array. */
public class ArrayProperty extends SchemaProperty {
  ArrayProperty(JsonNode node) {
    super(node);
  }

  /**
   * The schema of the array's elements, taken from its "items" member.
   */
  public SchemaProperty getItems() {
    return of(node.get("items"));
  }
}
