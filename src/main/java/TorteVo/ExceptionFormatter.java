package TorteVo;

/**
 * An error of the feed side, and the text of any error for a message.
 */
public class ExceptionFormatter extends RuntimeException {
  public ExceptionFormatter(String message) {
    super(message);
  }

  /**
   * format and describe give the same text.
   */
  public static String format(Exception e) {
    return PlatformUtil.toText(e);
  }

  public static String describe(Exception e) {
    return PlatformUtil.toText(e);
  }
}
