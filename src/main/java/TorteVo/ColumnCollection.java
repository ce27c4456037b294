package TorteVo;

import java.util.ArrayList;

/** The columns of a table, in order. */
public class ColumnCollection extends ArrayList<FieldRef> {
  /** The column of that name, ignoring case, or null. */
  public FieldRef getByName(String name) {
    for (FieldRef c : this) {
      // The first match wins when two columns differ only in letter case.
      if (c.getName().equalsIgnoreCase(name)) {
        return c;
      }
    }
    return null;
  }
}
