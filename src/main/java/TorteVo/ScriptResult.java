package TorteVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What a schema script gives back: its info (attr columns, inputs, outputs, each as the element's
 * attributes by name: "name", "xs:type", "key", "columnsize", "other:*", "required", "default", ...)
 * and the rows it pushed (column name -> value).
 */
public class ScriptResult {
  /** The info element's own attributes: "title", "description", "other:ishidden", ... */
  public final Map<String, String> info = new java.util.HashMap<String, String>();
  /**
   * One map per attr child of the info element, in document order. The same holds for inputs and
   * outputs.
   */
  public final List<Map<String, String>> columns = new ArrayList<Map<String, String>>();
  public final List<Map<String, String>> inputs = new ArrayList<Map<String, String>>();
  public final List<Map<String, String>> outputs = new ArrayList<Map<String, String>>();
  /**
   * One map per row the script pushed, keyed by column name, in the order pushed.
   */
  public final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
}
