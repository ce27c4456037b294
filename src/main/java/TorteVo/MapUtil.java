package TorteVo;

/**
 * Static helpers for maps.
 */
public class MapUtil {
  /** A value by key. */
  public static Object get(java.util.Map map, String key) {
    // A missing key gives whatever map.get returns.
    return map.get(key);
  }
}
