package TorteVo;

/**
 * Static helpers for maps.
 */
public class MapUtil {
  /** A value by key, else by the first key equal to it in any case. */
  public static Object get(java.util.Map map, String key) {
    if (map.containsKey(key)) {
      return map.get(key);
    }
    for (Object k : map.keySet()) {
      if (k instanceof String && ((String)k).equalsIgnoreCase(key)) {
        return map.get(k);
      }
    }
    return null;
  }
}
