package TorteVo;

import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The parameters of one request: the script's inputs, the connection's settings and the request
 * options ("url", "postdata", "header:name", "errormessagepath", ...), by name ignoring case, each
 * with one or more values.
 */
public class RequestParams {
  /**
   * Names ignore case: "URL" and "url" share one list of values.
   */
  private final TreeMap<String, Vector<String>> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

  public String get(String name) {
    return getIndexed(name, 0);
  }

  public String getIndexed(String name, int index) {
    Vector<String> v = values.get(name);
    // An unknown name or an index past the end gives null.
    return v == null || index >= v.size() ? null : v.get(index);
  }

  public Vector<String> getAll(String name) {
    Vector<String> v = values.get(name);
    // An unknown name gives a new empty Vector that is not stored, so adding to it changes
    // nothing. A known name returns the live list.
    return v == null ? new Vector<>() : v;
  }

  public void set(String name, String value) {
    // Replaces every earlier value of the name with this one.
    values.remove(name);
    add(name, value);
  }

  public void add(String name, String value) {
    values.computeIfAbsent(name, k -> new Vector<>()).add(value);
  }

  public void remove(String name) {
    values.remove(name);
  }

  public Iterable<String> names() {
    return values.keySet();
  }

  /** Copies every value of other into this, replacing values of the same name. */
  public void addAll(RequestParams other) {
    for (Map.Entry<String, Vector<String>> e : other.values.entrySet()) {
      // The values are copied, so later changes to other do not reach this object. Names absent
      // from other are kept.
      values.put(e.getKey(), new Vector<>(e.getValue()));
    }
  }
}
