package TorteVo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A row handed to a ResultSink.
 */
public class RowWrapper {
  public final RowReader row;

  public RowWrapper(RowReader row) {
    this.row = row;
  }

  /**
   * The row as column name -> value: the given columns first (null where the row has none), then
   * the row's own; an attribute with several values gives their list.
   */
  public Map<String, Object> toMap(List<Map<String, String>> columns) {
    Map<String, Object> map = new LinkedHashMap<String, Object>();
    for (Map<String, String> column : columns) {
      // Declared columns come first and stay null unless the row has them.
      map.put(column.get("name"), null);
    }
    for (Object name : row.getColumnNames(null, false)) {
      String key = (String)name;
      for (String column : map.keySet()) {
        // A row attribute that matches a declared column in any case takes the declared spelling.
        key = column.equalsIgnoreCase(key) ? column : key;
      }
      Vector values = row.getValues((String)name, true);
      // One value maps to itself, several to the copied list; for example, tags a and b give [a,
      // b].
      map.put(key, values.size() == 1 ? values.get(0) : values);
    }
    return map;
  }
}
