package TorteVo;

/// Container for driver setup info related to source schemes.
public class SchemeResolver {
  // Fields
  private String defaultName = null;

  private String rsbValue = null;

  private String apiValue = null;

  private String arcValue = null;

  private String[] extraNames = null;

  /// Standard constructor
  /// 
  /// @param defaultName The default source name
  /// @param rsbValue The value for the rsb scheme
  /// @param apiValue The value for the api scheme
  /// @param arcValue The value for the arc scheme
  /// @param extraNames Additional names accepted by matchesScheme
  public SchemeResolver(final String defaultName, final String rsbValue, final String apiValue, final String arcValue, final String... extraNames) {
    this.defaultName = defaultName;
    this.rsbValue = rsbValue;
    this.apiValue = apiValue;
    this.arcValue = arcValue;
    this.extraNames = extraNames;
  }

  /// Resolves the name for a source's scheme, falling back to the scheme with the source value or default name.
  /// 
  /// @param source The source to be resolved
  /// @return The fully qualified name of the driver or source
  public String resolveName(final TemplateSource source) {
    // A null source or one with a blank kind is resolved as "rsb".
    String scheme = "rsb";

    if (source != null && !Settings.isBlank(source.kind())) {
      scheme = source.kind();
    }

    String result = null;

    if ("rsb".equals(scheme)) {
      result = rsbValue;
    } else if ("api".equals(scheme)) {
      result = apiValue;
    } else if ("arc".equals(scheme)) {
      result = arcValue;
    } else {
      // For any unknown scheme, the result is the scheme, a colon, and the default name, for
      // example "xyz:default".
      result = scheme + ":" + defaultName;
    }

    // If the scheme's configured value is blank, this fallback uses the source's own value, or the
    // default name when the source is null.
    if (Settings.isBlank(result)) {
      result = scheme + ":" + (source == null ? defaultName : source.value());
    }

    return result;
  }

  /// Resolves the name of a driver based on the source scheme.
  /// 
  /// @param name The qualified name to be resolved
  /// @return The fully qualified name of the driver or source
  public String lookupName(final String name) {
    // Unlike resolveName, this has no blank-value fallback, so a null configured value is returned
    // as null.
    final String scheme = getScheme(name);

    String result = null;

    if ("rsb".equals(scheme)) {
      result = rsbValue;
    } else if ("api".equals(scheme)) {
      result = apiValue;
    } else if ("arc".equals(scheme)) {
      result = arcValue;
    } else {
      result = scheme + ":" + defaultName;
    }

    return result;
  }

  /// Returns true if the name matches the default name or one of the extra names.
  public boolean matchesScheme(final String name) {
    if (name == null) {
      return false;
    }

    // Names are compared with Settings.matches against the default name first, then against each
    // extra name in order.
    if (Settings.matches(name, defaultName)) {
      return true;
    }

    if (extraNames != null) {
      for (int i = 0; i < extraNames.length; i++) {
        if (Settings.matches(name, extraNames[i])) {
          return true;
        }
      }
    }

    return false;
  }

  public static String getScheme(final String name) {
    String result = "rsb";

    if (!Settings.isBlank(name)) {
      final int idx = name.indexOf(':');

      // The check is idx > 0, not idx >= 0, so a leading colon as in ":x" is not a scheme and the
      // result stays "rsb".
      if (idx > 0) {
        result = name.substring(0, idx);
      }
    }

    return result;
  }

  public static boolean hasKnownScheme(final String name) {
    // Only the three prefixes "rsb:", "api:" and "arc:" count, and they are matched
    // case-sensitively with startsWith.
    return name != null && (name.startsWith("rsb:") || name.startsWith("api:") || name.startsWith("arc:"));
  }

  public static String withScheme(final String scheme, final String name) {
    if (Settings.isBlank(name)) {
      return name;
    }

    // The scheme string is itself parsed, so "api:foo" used as the scheme gives "api:" + name, and
    // a blank scheme gives "rsb:" + name.
    return getScheme(scheme) + ":" + name;
  }

  public static void registerSchemes(final SchemeRegistry registry) {
    if (registry == null) {
      return;
    }

    registry.add("rsb:");
    registry.add("api:");
    registry.add("arc:");
  }
}
