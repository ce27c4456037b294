package TorteVo;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * An item or row of a script: attributes by name (any case, in the order first set), each with one
 * or more values.
 */
public class RowReader {
  /**
   * Both maps are keyed by the lower-cased name. names keeps the spelling first given, values the
   * value lists.
   */
  private final Map<String, String> names = new LinkedHashMap<String, String>();
  private final Map<String, Vector> values = new LinkedHashMap<String, Vector>();
  private String name;
  private boolean flagged;
  private Object source;

  /** Sets an attribute to one value (null removes it). */
  public void set(String attr, Object value) {
    String key = attr.toLowerCase();
    // Removing first drops the old spelling, so set adopts the new one and moves the attribute to
    // the end.
    names.remove(key);
    values.remove(key);
    if (value != null) {
      add(attr, value);
    }
  }

  /** Adds a value to an attribute. */
  public void add(String attr, Object value) {
    String key = attr.toLowerCase();
    // The first spelling stays; later adds in another case join the same list.
    names.putIfAbsent(key, attr);
    values.computeIfAbsent(key, k -> new Vector()).add(value);
  }

  /** The columns the item gives: all of them (a column list is not kept). */
  public void select(String columns) {
  }

  /** The first value of an attribute as text, or null. */
  public String getString(String attr, boolean unquote) {
    Vector v = values.get(attr.toLowerCase());
    // A null first value reads as null; any other value gives its toString().
    return v == null || v.isEmpty() || v.get(0) == null ? null : v.get(0).toString();
  }

  /** All values of an attribute, or null. */
  public Vector getValues(String attr, boolean copy) {
    Vector v = values.get(attr.toLowerCase());
    // Without copy the live list is returned, and changes to it change the row.
    return v == null || !copy ? v : new Vector(v);
  }

  /** The attribute names as set. */
  public Vector getColumnNames(String prefix, boolean all) {
    // Returns every name whatever prefix and all are, spelled as first set and in first-set order.
    return new Vector(names.values());
  }

  /**
   * Copies name, flag and each value list, but not source; the value objects themselves are
   * shared.
   */
  public static RowReader cloneOf(RowReader row, boolean deep) {
    RowReader copy = new RowReader();
    copy.name = row.name;
    copy.flagged = row.flagged;
    copy.copyFrom(row, deep);
    return copy;
  }

  public void copyFrom(RowReader row, boolean deep) {
    // Attributes of row replace same-named ones here; others already here are kept.
    for (String key : row.names.keySet()) {
      names.put(key, row.names.get(key));
      values.put(key, new Vector(row.values.get(key)));
    }
  }

  public void setName(String name) {
    this.name = name;
  }

  public boolean isFlagged() {
    return flagged;
  }

  public void setFlag(boolean flagged) {
    this.flagged = flagged;
  }

  public void setSource(Object source) {
    this.source = source;
  }
}
