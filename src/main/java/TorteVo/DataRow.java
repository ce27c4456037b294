package TorteVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A record read from a response: its values in order, and a map from names (lower case: the
 * flattened response paths, and the column names aliased onto them) to their index.
 */
public class DataRow {
  private final List<String> values = new ArrayList<>();
  private final HashMap<String, Object> valueMap = new HashMap<>();

  public void put(String name, String value) {
    // A name put twice points to the later value; the earlier one stays in values but can no
    // longer be found by name.
    valueMap.put(name.toLowerCase(), values.size());
    values.add(value);
  }

  public int indexOf(String name) {
    // A null name and an unknown name both give -1.
    Object i = name == null ? null : valueMap.get(name.toLowerCase());
    return i == null ? -1 : (Integer) i;
  }

  public String getValue(String name) {
    int i = indexOf(name);
    return i < 0 ? null : values.get(i);
  }

  public HashMap<String, Object> getValueMap() {
    return valueMap;
  }

  public String getValueAt(int index) {
    return values.get(index);
  }

  public void setValueAt(int index, String value) {
    values.set(index, value);
  }
}
