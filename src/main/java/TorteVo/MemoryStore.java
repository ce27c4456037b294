/*
 * Keeps the caller's inputs in a map whose names ignore case, read back by getObject and
 * getString. Outputs go into a current row; pushRow appends that row to the list returned by
 * getRows and starts an empty one. Outputs set after the last pushRow are not in getRows.
 */
package TorteVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** A DataStore held in memory: inputs put in by the caller, and the rows the operation pushes. */
public class MemoryStore implements DataStore {
  private final TreeMap<String, Object> inputs = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  private TreeMap<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  private final List<Map<String, Object>> rows = new ArrayList<>();

  public void put(String name, Object value) {
    inputs.put(name, value);
  }

  @Override
  public Object getObject(String name) {
    return inputs.get(name);
  }

  @Override
  public String getString(String name) {
    Object v = inputs.get(name);
    return v == null ? null : v.toString();
  }

  @Override
  public void setOutput(String name, Object value) {
    row.put(name, value);
  }

  @Override
  public void pushRow() {
    // The row map itself is appended, and a fresh map replaces it, so later outputs never change a
    // row already pushed.
    rows.add(row);
    row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  }

  public List<Map<String, Object>> getRows() {
    return rows;
  }
}
