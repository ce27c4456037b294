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

  /** The first value if it is not null, else the second. */
  public static String coalesce(String value, String fallback) {
    return value != null ? value : fallback;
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

  public static double parseDouble(String s, double defaultValue) {
    return isBlank(s) ? defaultValue : Double.parseDouble(s.trim());
  }

  public static byte[] toAsciiBytes(String s) {
    return s.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
  }

  /** "true"/"yes"/"1" and "false"/"no"/"0" in any case; anything else gives the default. */
  public static boolean parseBoolean(String s, boolean defaultValue) {
    String v = s == null ? "" : s.trim().toLowerCase();
    return v.equals("true") || v.equals("yes") || v.equals("1") ? true : v.equals("false") || v.equals("no") || v.equals("0") ? false : defaultValue;
  }

  /** A name without surrounding blanks. */
  public static String normalizeName(String name) {
    return name.trim();
  }

  public static String toPlainString(java.math.BigDecimal value) {
    return value.toPlainString();
  }

  /** The simple name of an object's class. */
  public static String getClassName(Object o) {
    return o.getClass().getSimpleName();
  }

  /** The message of an error, else the name of its class. */
  public static String toText(Throwable e) {
    return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
  }
}
