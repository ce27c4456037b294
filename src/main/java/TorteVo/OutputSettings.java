package TorteVo;

/**
 * Process-wide settings of the script host.
 */
public class OutputSettings {
  /** True to encode output text the FIPS-compliant way. */
  public static boolean fipsCompliant = false;

  /** A setting of the host: a Java system property, or null. */
  public static String get(String name) {
    // Null when no system property of that name is set.
    return PlatformUtil.getSetting(name, null);
  }
}
