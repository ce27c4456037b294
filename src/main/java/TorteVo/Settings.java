package TorteVo;

/**
 * Static helpers for strings and the platform.
 */
public class Settings {
  public static boolean matches(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  /** The OS family: "Windows", "Mac" or "Unix". */
  public static String platform() {
    String os = System.getProperty("os.name", "").toLowerCase();
    return os.startsWith("windows") ? "Windows" : os.startsWith("mac") ? "Mac" : "Unix";
  }
}
