package TorteVo;

/** Puts arguments into {0}, {1}, ... of a message; quotes are kept as written. */
public final class MessageFormatter {
  public static String format(String pattern, Object[] args) {
    String s = pattern;
    for (int i = 0; args != null && i < args.length; i++) {
      // Every occurrence is replaced and null becomes "null". Arguments are applied in order, so
      // if argument 0 is the text "{1}", it is later replaced by argument 1.
      s = s.replace("{" + i + "}", String.valueOf(args[i]));
    }
    return s;
  }
}
