package TorteVo;

/**
 * The products whose connection properties this driver knows. Entry 0 is the generic JDBC one.
 */
public class ProductRegistry {
  public static final String[] PREFIXES = {"jdbc"};

  /** A fresh cursor on each call, or null for an unknown prefix. */
  public static PropertyDefinitions getDefinitions(String prefix) {
    // Only "jdbc" is known, in any case; null gives null, since equalsIgnoreCase(null) is false.
    if (!PREFIXES[0].equalsIgnoreCase(prefix)) {
      return null;
    }
    // A fresh cursor on each call, so callers never share a row position.
    return new PropertyDefinitions(AcumaticaConnectionProperties.INSTANCE.getConnectionProperties());
  }
}
