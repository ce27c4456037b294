/*
 * Holds attributes, each a name with a list of values, and named groups, each a nested store that
 * is created the first time it is named. merge folds another store in: it appends that store's
 * values to the lists here and recurses into groups with the same name. Values are read back as
 * Strings, by position or the first one, and may be unquoted or parsed as an int.
 */
package TorteVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * A store of a run's metadata: attributes with one or more values, and named groups, each a store.
 */
public class MetadataStore {
  private final HashMap<String, Vector> attributes = new HashMap<String, Vector>();
  private final LinkedHashMap<String, MetadataStore> groups = new LinkedHashMap<String, MetadataStore>();

  public void addGroupProperty(String group, String property) {
    // A property already present keeps its values; only a missing one gets an empty list.
    group(group).attributes.putIfAbsent(property, new Vector());
  }

  public void merge(MetadataStore store) {
    for (String key : store.attributes.keySet()) {
      // Values are appended, so a value in both stores appears twice.
      attributes.computeIfAbsent(key, k -> new Vector()).addAll(store.attributes.get(key));
    }
    for (String name : store.groups.keySet()) {
      group(name).merge(store.groups.get(name));
    }
  }

  /** Adds a property to a group; a property already there with no value is an error. */
  public void addRequiredProperty(String group, String property) throws ProcessingException {
    Vector values = group(group).attributes.get(property);
    // Only a property present with no values fails; a missing one, or one with values, is added or
    // kept.
    if (values != null && values.isEmpty()) {
      throw new ProcessingException("metadata", "The property " + property + " of " + group + " has no value.");
    }
    addGroupProperty(group, property);
  }

  public void removeGroup(String group) throws ProcessingException {
    groups.remove(group);
  }

  public void clear() {
    attributes.clear();
    groups.clear();
  }

  private MetadataStore group(String name) {
    return groups.computeIfAbsent(name, k -> new MetadataStore());
  }

  public MetadataStore getGroup(String group, boolean ensure) throws ProcessingException {
    // With ensure false, a group that is missing gives null.
    return ensure ? group(group) : groups.get(group);
  }

  public void addStore(MetadataStore storeItem, boolean ensure) throws ProcessingException {
    merge(storeItem);
  }

  public String getValue(String group, boolean unquote) throws ProcessingException {
    return getValueAt(group, unquote, 0);
  }

  public String getValueAt(String group, boolean unquote, int index) throws ProcessingException {
    Vector values = attributes.get(group);
    // An index past the end, or a missing attribute, gives null.
    String value = values == null || index >= values.size() ? null : (String)values.get(index);
    // "\"abc\"" becomes abc; a lone quote is shorter than two characters and is returned as it
    // stands.
    return value != null && unquote && value.length() > 1 && value.startsWith("\"") && value.endsWith("\"") ? value.substring(1, value.length() - 1) : value;
  }

  public int getIntValue(String group, boolean unquote) throws ProcessingException {
    String value = getValue(group, unquote);
    try {
      // A missing value (null) or text that is not an int is caught here and reported as a
      // ProcessingException.
      return Integer.parseInt(value.trim());
    } catch (RuntimeException e) {
      throw new ProcessingException("metadata", "The value of " + group + " is not a number: " + value + ".");
    }
  }

  public Vector getValues(String group, boolean ensure) {
    return ensure ? attributes.computeIfAbsent(group, k -> new Vector()) : attributes.get(group);
  }

  public String getFirstValue(String group, boolean ensure) {
    Vector values = getValues(group, ensure);
    return values == null || values.isEmpty() ? null : (String)values.get(0);
  }

  public ArrayList getGroupNames() {
    return new ArrayList(groups.keySet());
  }

  public String getAttribute(String group) {
    return getFirstValue(group, false);
  }

  public HashMap getAttributes() {
    // The map itself is returned, so changes to it change this store.
    return attributes;
  }

  public Vector getAttributeValues(String attKey, boolean trim) {
    Vector values = new Vector();
    // ensure true means reading a missing attribute leaves an empty entry; with trim, each value
    // is cast to String.
    for (Object v : getValues(attKey, true)) {
      values.add(trim ? ((String)v).trim() : v);
    }
    return values;
  }

  public void setAttribute(String attKey, String value) throws ProcessingException {
    putAttribute(attKey, value);
  }

  public boolean hasAttribute(String attKey, String value) {
    // A null value checks only that the attribute exists.
    return attributes.containsKey(attKey) && (value == null || attributes.get(attKey).contains(value));
  }

  public void addAttribute(String attName, String value) throws ProcessingException {
    getValues(attName, true).add(value);
  }

  public void putAttribute(String attName, String value) {
    // Replaces every earlier value with this one.
    Vector values = new Vector();
    values.add(value);
    attributes.put(attName, values);
  }

  /** Gives a group the named sub-groups. */
  public void setSubGroups(String groupName, Vector subGroups) {
    for (Object name : subGroups) {
      // Sub-groups that already exist are kept with their contents.
      group(groupName).group(String.valueOf(name));
    }
  }
}
