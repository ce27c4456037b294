/*
 * Static helpers with no state: case-insensitive matching, defaults for empty or blank strings,
 * Locale.ROOT lowercasing, path normalizing, OS detection and UTF-8 Base64 encoding, where
 * toBase64 chains toBytes into encodeBytes.
 */
package TorteVo;

import java.io.File;
import java.util.Locale;

/**
 * Static helpers for strings and the platform.
 */
public class Settings {
  public static boolean matches(String a, String b) {
    // Two nulls match and a null never matches a non-null; case is ignored.
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  /** The OS family: "Windows", "Mac" or "Unix". */
  public static String platform() {
    String os = System.getProperty("os.name", "").toLowerCase();
    // Without an os.name property the empty string falls through to Unix.
    return os.startsWith("windows") ? "Windows" : os.startsWith("mac") ? "Mac" : "Unix";
  }

  public static String valueOrDefault(String value, String defaultValue) {
    // Only null or empty gives the default; a string of spaces is kept, unlike isBlank.
    return value == null || value.isEmpty() ? defaultValue : value;
  }

  /** Puts the arguments into {0}, {1}, ... */
  public static String format(String pattern, Object... args) {
    return MessageFormatter.format(pattern, args);
  }

  public static String lowerCase(String s) {
    return s.toLowerCase(Locale.ROOT);
  }

  /** The absolute path with "." and ".." resolved. */
  public static String normalizePath(String path) {
    return new File(path).toPath().toAbsolutePath().normalize().toString();
  }

  public static byte[] toBytes(String s) {
    return s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
  }

  public static String encodeBytes(byte[] b) {
    return java.util.Base64.getEncoder().encodeToString(b);
  }

  public static String toBase64(String s) {
    return encodeBytes(toBytes(s));
  }

  public static boolean isBlank(String s) {
    return s == null || s.trim().isEmpty();
  }
}
