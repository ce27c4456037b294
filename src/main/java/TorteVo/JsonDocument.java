package TorteVo;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.util.Iterator;
import java.util.Map;

/**
 * A parsed JSON text read by paths: "/json" is the root, "/json/a/b" the member b of member a,
 * and a segment "[n]" the n-th child (from 1) of an object or array. moveTo makes a path the
 * current node, which getValue, childCount, currentName and valueType then read.
 */
public class JsonDocument {
  static final ObjectMapper MAPPER = new ObjectMapper();
  private String input;
  private JsonNode root;
  private JsonNode current;
  private String currentName;

  public void setStrict(boolean strict) {
  }

  /** Options of the reader; a body is always read with its strings as they are. */
  public void setOptions(String options) {
  }

  public void setInput(String input) {
    this.input = input;
  }

  /** Parses the input; a body that is not JSON reads as an empty document. */
  public void parse() {
    try {
      root = input == null || input.isBlank() ? null : MAPPER.readTree(input);
    } catch (Exception e) {
      root = null;
    }
    current = root;
  }

  public JsonNode getNode() {
    return current;
  }

  public boolean hasPath(String path) {
    return find(path) != null;
  }

  public void moveTo(String path) {
    Object[] found = find(path);
    current = found == null ? null : (JsonNode) found[0];
    currentName = found == null ? null : (String) found[1];
  }

  /** The current node's text: a value as text, an object or array as JSON, null for null. */
  public String getValue() {
    return current == null || current.isNull() ? null : current.isValueNode() ? current.asText() : current.toString();
  }

  public int childCount() {
    return current == null ? 0 : current.size();
  }

  public String currentName() {
    return currentName;
  }

  /** 0 for an object, 1 for an array, 2 for any other value. */
  public int valueType() {
    return current != null && current.isObject() ? 0 : current != null && current.isArray() ? 1 : 2;
  }

  private Object[] find(String path) {
    String[] segs = path.replaceFirst("^/?json/?", "").split("/");
    JsonNode node = root;
    String name = "json";
    for (String seg : segs) {
      if (node == null || seg.isEmpty()) {
        continue;
      }
      if (seg.matches("\\[\\d+]")) {
        int n = Integer.parseInt(seg.substring(1, seg.length() - 1));
        if (node.isArray()) {
          node = node.get(n - 1);
        } else {
          Iterator<Map.Entry<String, JsonNode>> it = node.fields();
          Map.Entry<String, JsonNode> e = null;
          for (int i = 0; i < n && it.hasNext(); i++) {
            e = it.next();
          }
          node = e == null || n < 1 || node.size() < n ? null : e.getValue();
          name = e == null ? name : e.getKey();
        }
      } else {
        node = node.get(seg);
        name = seg;
      }
    }
    return node == null ? null : new Object[] {node, name};
  }
}
