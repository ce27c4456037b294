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
public class JsonDocument implements ResponseHandler {
  /**
   * One shared mapper, which JsonBuilder also uses.
   */
  static final ObjectMapper MAPPER = new ObjectMapper();
  private String input;
  private JsonNode root;
  private JsonNode current;
  private String currentName;
  private DataStore store;
  private Operation handler;
  private String rootPath = "/json";
  private char separator = '_';
  private RequestParams item;

  public JsonDocument() {
  }

  /** A reader of a response whose records (the object or array elements at the root path) go to the handler's finish. */
  public JsonDocument(DataStore store) {
    this.store = store;
  }

  public void setHandler(Operation handler) {
    this.handler = handler;
  }

  public void setRootPath(String rootPath) {
    this.rootPath = rootPath;
  }

  public void setSeparator(char separator) {
    this.separator = separator;
  }

  /** The record being read: its values by their names joined with the separator, e.g. "OrderNbr_value". */
  public RequestParams getCurrentItem() {
    return item;
  }

  @Override
  public void handleResponse(int statusCode, java.util.Hashtable headers, String body) throws ProcessingException {
    setInput(body);
    parse();
    moveTo(rootPath);
    // A missing root path gives no records, an object gives one record, and an array gives one per
    // element. handler must be set before any record is read.
    for (JsonNode record : current == null ? MAPPER.createArrayNode() : current.isArray() ? current : MAPPER.createArrayNode().add(current)) {
      // Each record gets a fresh item, so values never carry over from the record before.
      item = new RequestParams();
      flatten(record, "");
      handler.finish(store);
    }
  }

  private void flatten(JsonNode node, String prefix) {
    for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext();) {
      Map.Entry<String, JsonNode> e = it.next();
      if (e.getValue().isObject()) {
        // Nested objects are flattened with the separator, e.g. {"OrderNbr":{"value":"1"}} gives
        // OrderNbr_value = "1".
        flatten(e.getValue(), prefix + e.getKey() + separator);
      } else {
        // Arrays are kept as their JSON text.
        item.set(prefix + e.getKey(), e.getValue().isNull() ? null : e.getValue().isValueNode() ? e.getValue().asText() : e.getValue().toString());
      }
    }
  }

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
      // With a null, blank or unparsable input, root is null and every path is missing.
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
    // After an unknown path, getValue returns null, childCount returns 0 and valueType returns 2.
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
      // Empty segments are skipped, so "/json", "/json/" and "a//b" resolve the same as without
      // them. Once a node is missing, the result is null.
      if (node == null || seg.isEmpty()) {
        continue;
      }
      if (seg.matches("\\[\\d+]")) {
        int n = Integer.parseInt(seg.substring(1, seg.length() - 1));
        if (node.isArray()) {
          // [1] is the first element, and [0] or a position past the end gives null. The name
          // stays that of the array.
          node = node.get(n - 1);
        } else {
          Iterator<Map.Entry<String, JsonNode>> it = node.fields();
          Map.Entry<String, JsonNode> e = null;
          for (int i = 0; i < n && it.hasNext(); i++) {
            e = it.next();
          }
          // In an object, [n] takes the n-th member in its order, and that member's key becomes
          // the name.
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
