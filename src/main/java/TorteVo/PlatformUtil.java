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

  public static boolean isEmpty(String s) {
    return s == null || s.isEmpty();
  }

  public static boolean isBlank(String s) {
    return s == null || s.isBlank();
  }

  public static String join(String separator, java.util.List<?> items) {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < items.size(); i++) {
      b.append(i > 0 ? separator : "").append(items.get(i));
    }
    return b.toString();
  }

  public static boolean equalsIgnoreCase(String a, String b) {
    return nameEquals(a, b);
  }

  public static String coalesce(String a, String b) {
    return a != null ? a : b;
  }

  public static double parseDouble(String s, double defaultValue) {
    return isBlank(s) ? defaultValue : Double.parseDouble(s.trim());
  }

  public static byte[] toAsciiBytes(String s) {
    return s.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
  }

  public static String toPlainString(java.math.BigDecimal d) {
    return d.toPlainString();
  }
}
