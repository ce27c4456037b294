package TorteVo;

import com.fasterxml.jackson.databind.JsonNode;

/** An operation of a swagger path: its method (lower case) and the entities it is tagged with. */
public class OperationInfo {
  private final String method;
  final JsonNode node;

  OperationInfo(String method, JsonNode node) {
    this.method = method;
    this.node = node;
  }

  public String getMethod() {
    return method;
  }

  /**
   * Gives one name per tag, in order. With no "tags" field, path yields a missing node of size 0,
   * so the array is empty.
   */
  public String[] getEntityNames() {
    String[] names = new String[node.path("tags").size()];
    for (int i = 0; i < names.length; i++) {
      names[i] = node.get("tags").get(i).asText();
    }
    return names;
  }
}
