package TorteVo;

/** The texts of the driver's messages. */
public final class Messages {
  public static String get(String text) {
    // The text is returned as given, with no lookup.
    return text;
  }
}
