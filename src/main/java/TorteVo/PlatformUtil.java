package TorteVo;

/**
 * Static helpers for settings and names.
 */
public class PlatformUtil {
  /** A setting of the running platform: a Java system property, else the default. */
  public static String getSetting(String key, String defaultValue) {
    return System.getProperty(key, defaultValue);
  }

  public static boolean nameEquals(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }
}
