package TorteVo;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Builds a JSON object from values set at paths: "/json/a/b" is member b of member a, and
 * "/json/Details[0]/Qty/value" the member Qty/value of element 0 of the array Details. A value is
 * written as its ValueKind says.
 */
public class JsonBuilder {
  private final ObjectNode root = JsonNodeFactory.instance.objectNode();
  private boolean nested;

  /** Whether a ValueKind.NESTED value is parsed as JSON; otherwise it is written as a string. */
  public void setNested(boolean nested) {
    this.nested = nested;
  }

  public void add(String path, String value, int kind) throws ProcessingException {
    String[] segs = path.replaceFirst("^/?json/?", "").split("/");
    JsonNode node = root;
    for (int i = 0; i < segs.length; i++) {
      String seg = segs[i];
      int index = -1;
      if (seg.endsWith("]") && seg.contains("[")) {
        index = Integer.parseInt(seg.substring(seg.indexOf('[') + 1, seg.length() - 1));
        seg = seg.substring(0, seg.indexOf('['));
      }
      boolean last = i == segs.length - 1;
      if (index >= 0) {
        ArrayNode array = ((ObjectNode) node).has(seg) ? (ArrayNode) node.get(seg) : ((ObjectNode) node).putArray(seg);
        while (array.size() <= index) {
          array.addObject();
        }
        if (last) {
          array.set(index, toNode(value, kind));
        }
        node = array.get(index);
      } else if (last) {
        ((ObjectNode) node).set(seg, toNode(value, kind));
      } else {
        node = node.has(seg) ? node.get(seg) : ((ObjectNode) node).putObject(seg);
      }
    }
  }

  private JsonNode toNode(String value, int kind) throws ProcessingException {
    JsonNodeFactory f = JsonNodeFactory.instance;
    if (value == null) {
      return f.nullNode();
    }
    try {
      if (kind == ValueKind.NESTED && nested || kind == ValueKind.NUMBER) {
        return JsonDocument.MAPPER.readTree(value);
      }
    } catch (Exception e) {
      throw ErrorUtil.create("The value '" + value + "' is not valid JSON: " + e.getMessage());
    }
    return kind == ValueKind.BOOLEAN ? f.booleanNode(PlatformUtil.parseBoolean(value, false)) : f.textNode(value);
  }

  @Override
  public String toString() {
    return root.toString();
  }
}
