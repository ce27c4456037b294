package TorteVo;

/**
 * Static helpers of the script host: names, flags, parameters and settings.
 */
public class SettingsUtil {
  public static String[] parseProtocols(String protocols) {
    // Spaces around commas are dropped. An empty string gives one empty element.
    return protocols.trim().split("\\s*,\\s*");
  }

  public static String resolvePath(String path) {
    return path == null ? null : Settings.normalizePath(path);
  }

  /** The base URL of the host's requests; the driver has none. */
  public static String getBaseUrl() {
    return "";
  }

  /** The prefix of a name before ':', or null. */
  public static String getNamespace(String name) {
    int i = name.indexOf(':');
    // i > 0 means a name that starts with ':' has no namespace.
    return i > 0 ? name.substring(0, i) : null;
  }

  /** Applies the request's settings to the run; the driver's runs have none. */
  public static void applySettings(ResponseContext ctx) {
  }

  public static String toKey(String uri) {
    return uri.toLowerCase();
  }

  /** The item's values as a form body: name=value pairs joined by '&'. */
  public static String encodeParameters(RowReader values) {
    StringBuilder s = new StringBuilder();
    for (Object name : values.getColumnNames(null, false)) {
      for (Object v : values.getValues((String)name, false)) {
        // Each value of a name gives its own pair. A null value is sent as the text "null".
        s.append(s.length() > 0 ? "&" : "").append(PlatformUtil.urlEncode((String)name)).append('=').append(PlatformUtil.urlEncode(String.valueOf(v)));
      }
    }
    return s.toString();
  }

  public static FeedField getColumnInfo(String name) {
    FeedField field = new FeedField();
    field.namespace = getNamespace(name);
    field.name = name;
    return field;
  }

  /** Whether a comma-separated list of flags has the flag. */
  public static boolean containsFlag(String flag, String flags) {
    // The flag must match a whole item, with the same case, after spaces are removed. For example
    // "b" is in "a, b" (",a,b,") but not in "ab".
    return flags != null && ("," + flags.replace(" ", "") + ",").contains("," + flag + ",");
  }
}
