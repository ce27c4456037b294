package TorteVo;

/**
 * An error raised while a script, an operation or a request runs, with a code that names its kind.
 */
public class ProcessingException extends Exception {
  private final String code;

  /**
   * code names the kind of error; getCode returns it as given, even if null.
   */
  public ProcessingException(String code, String message) {
    super(message);
    this.code = code;
  }

  public ProcessingException(String code, String message, Throwable cause) {
    super(message, cause);
    this.code = code;
  }

  public String getCode() {
    return code;
  }
}
