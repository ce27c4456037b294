package TorteVo;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Static helpers for settings and names.
 */
public class PlatformUtil {
  /** A setting of the running platform: a Java system property, else the default. */
  public static String getSetting(String key, String defaultValue) {
    return System.getProperty(key, defaultValue);
  }

  public static boolean nameEquals(String a, String b) {
    // Null equals only null; otherwise case is ignored.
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
      // The separator goes only between items; an empty list gives empty text.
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
    // Null or blank gives the default; other non-numbers throw NumberFormatException.
    return isBlank(s) ? defaultValue : Double.parseDouble(s.trim());
  }

  public static byte[] toAsciiBytes(String s) {
    return s.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
  }

  public static String toPlainString(java.math.BigDecimal d) {
    return d.toPlainString();
  }

  public static String formatBoolean(boolean b) {
    return b ? "true" : "false";
  }

  public static int parseInt(String s, int defaultValue) {
    try {
      // Null, blank, non-numeric or out-of-int-range text gives the default. The
      // NullPointerException from a null s is caught here too.
      return Integer.parseInt(s.trim());
    } catch (RuntimeException e) {
      return defaultValue;
    }
  }

  public static String replace(String s, String target, String replacement) {
    return s == null ? null : s.replace(target, replacement);
  }

  public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
    // regionMatches gives false when prefix is longer than s.
    return s != null && s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
  }

  /** Whether text contains part; false when either is null. */
  public static boolean contains(String text, String part, boolean ignoreCase) {
    // With ignoreCase, both sides are lowercased in the default locale.
    return text != null && part != null && (ignoreCase ? text.toLowerCase().contains(part.toLowerCase()) : text.contains(part));
  }

  /** Whether the array holds value. */
  public static boolean contains(String[] values, String value, boolean ignoreCase) {
    for (String v : values) {
      // A null entry matches only a null value.
      if (v == null ? value == null : ignoreCase ? v.equalsIgnoreCase(value) : v.equals(value)) {
        return true;
      }
    }
    return false;
  }

  /** The parts of s between the separators, trimmed if asked, empty ones left out; null for an empty s. */
  public static String[] split(String s, boolean trim, String separator) {
    if (isEmpty(s)) {
      return null;
    }
    List<String> parts = new ArrayList<>();
    // The separator is quoted, so "." or "|" split literally. Limit -1 keeps trailing empty parts,
    // which the loop then drops: "a,,b," gives a and b.
    for (String p : s.split(java.util.regex.Pattern.quote(separator), -1)) {
      p = trim ? p.trim() : p;
      if (!p.isEmpty()) {
        parts.add(p);
      }
    }
    return parts.toArray(new String[0]);
  }

  public static boolean endsWith(String s, String suffix, boolean ignoreCase) {
    // A suffix longer than s gives a negative offset, and regionMatches treats that as no match.
    return s != null && s.regionMatches(ignoreCase, s.length() - suffix.length(), suffix, 0, suffix.length());
  }

  /** The scheme, host and (withPort) port of a URL, with no trailing slash. */
  public static String getRoot(String url, boolean withPort) {
    java.net.URI u = java.net.URI.create(url);
    // Port -1 means the URL has none, so it is left out even when withPort is set.
    return u.getScheme() + "://" + u.getHost() + (withPort && u.getPort() >= 0 ? ":" + u.getPort() : "");
  }

  /** The part of s before the first separator, and the part from the separator's end on. */
  public static String[] splitAt(String s, String separator) {
    int i = s.indexOf(separator);
    // "a=b=c" split at "=" gives "a" and "b=c"; with no separator the result is s and "".
    return i < 0 ? new String[] {s, ""} : new String[] {s.substring(0, i), s.substring(i + separator.length())};
  }

  public static String urlEncode(String s) {
    // Null gives ""; a space becomes '+', as in form encoding.
    return s == null ? "" : URLEncoder.encode(s, StandardCharsets.UTF_8);
  }

  /** The message of an error, or its class name when it has none. */
  public static String toText(Throwable e) {
    // Falls back to the class name for a null message.
    return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
  }

  /** name, or name with the lowest number from 1 appended that is not yet in names; the result is added to names. */
  public static String uniqueName(Set<String> names, String name, boolean ignoreCase) {
    String result = name;
    // With "name" and "name1" taken, this gives "name2". With ignoreCase, names holds lower-case
    // forms while the result keeps its case.
    for (int i = 1; names.contains(ignoreCase ? result.toLowerCase() : result); i++) {
      result = name + i;
    }
    names.add(ignoreCase ? result.toLowerCase() : result);
    return result;
  }

  public static String[] sortedKeys(Map<String, ?> map) {
    return sortedKeys(map, false);
  }

  public static String[] sortedKeys(Map<String, ?> map, boolean ignoreCase) {
    // A null comparator means natural order. With ignoreCase, keys differing only in case collapse
    // to one.
    TreeSet<String> keys = new TreeSet<>(ignoreCase ? String.CASE_INSENSITIVE_ORDER : null);
    keys.addAll(map.keySet());
    return keys.toArray(new String[0]);
  }

  public static String[] keysInOrder(Map<String, ?> map) {
    // Keys come in the map's own iteration order.
    return map.keySet().toArray(new String[0]);
  }

  /** Adds each of paths to params as an "errormessagepath" that params does not have yet. */
  public static void applyMasking(RequestParams params, String[] paths, ParamMode mode) {
    for (String p : paths) {
      // A path already present is not added twice.
      if (!params.getAll("errormessagepath").contains(p)) {
        params.add("errormessagepath", p);
      }
    }
  }

  /** Sets the request options given as a map (e.g. by a script) in params; values already set stay unless overwrite. */
  public static void applyOptions(Object options, RequestParams params, boolean overwrite) {
    if (options instanceof Map) {
      for (Map.Entry<?, ?> e : ((Map<?, ?>) options).entrySet()) {
        // A key whose current value is null counts as unset. String.valueOf turns a null option
        // value into "null".
        if (overwrite || params.get(e.getKey().toString()) == null) {
          params.set(e.getKey().toString(), String.valueOf(e.getValue()));
        }
      }
    }
  }

  /** "true"/"yes"/"1" and "false"/"no"/"0" in any case; anything else gives the default. */
  public static boolean parseBoolean(String s, boolean defaultValue) {
    String v = s == null ? "" : s.trim().toLowerCase();
    // " Yes " gives true; "2" gives the default.
    return v.equals("true") || v.equals("yes") || v.equals("1") ? true : v.equals("false") || v.equals("no") || v.equals("0") ? false : defaultValue;
  }

  /** A name without surrounding blanks. */
  public static String normalizeName(String name) {
    return name.trim();
  }

  /** The simple name of an object's class. */
  public static String getClassName(Object o) {
    return o.getClass().getSimpleName();
  }

  /** Whether two strings are equal (case counts); two nulls are equal. */
  public static boolean areEqual(String a, String b) {
    return java.util.Objects.equals(a, b);
  }

  public static boolean isInteger(String s) {
    // An optional sign, then digits only, with no length limit, so the value may exceed long.
    return s != null && s.trim().matches("[-+]?\\d+");
  }

  public static boolean isNumeric(String s) {
    try {
      // Exponents such as "1e3" are accepted; the NullPointerException from a null s is caught.
      new java.math.BigDecimal(s.trim());
      return true;
    } catch (RuntimeException e) {
      return false;
    }
  }

  /** The number of decimals a number shows. */
  public static int getScale(double d) {
    // 1.50 gives 1. 100.0 gives 0, because the negative scale left by stripping zeros is clamped.
    return Math.max(0, new java.math.BigDecimal(Double.toString(d)).stripTrailingZeros().scale());
  }

  /** A number as plain text to 10 decimals, without an exponent or trailing zeros. */
  public static String formatNumber(double d) {
    // 0.1 + 0.2 is 0.30000000000000004, which rounds to 0.3000000000 and then prints as 0.3.
    return java.math.BigDecimal.valueOf(d).setScale(10, java.math.RoundingMode.HALF_EVEN).stripTrailingZeros().toPlainString();
  }

  public static String joinPath(String folder, String name) {
    // A null folder gives name unchanged; otherwise the two are joined with the platform
    // separator.
    return folder == null ? name : new java.io.File(folder, name).getPath();
  }
}
