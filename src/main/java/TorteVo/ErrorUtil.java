package TorteVo;

/**
 * Makes and reads ProcessingExceptions. The code of an error from an HTTP response is its status.
 */
public class ErrorUtil {
  public static ApiException create(String message) {
    return new ApiException("error", message, null);
  }

  public static ApiException create(String message, int code) {
    return new ApiException(String.valueOf(code), message, null);
  }

  /** An error whose message is pattern with {0} replaced by arg. */
  public static ApiException formatted(String pattern, String arg) {
    return wrap(new ErrorDetail.Builder().format(pattern, arg).build());
  }

  public static ApiException wrap(ErrorDetail detail) {
    return new ApiException(detail.code, detail.message, null);
  }

  public static ApiException wrap(Exception cause, ErrorDetail detail) {
    return new ApiException(cause instanceof ProcessingException ? getCode((ProcessingException) cause) : "error", detail.message, cause);
  }

  /** The throwable as an ApiException: itself if it is one, else one with its code and message. */
  public static ApiException wrap(Throwable cause) {
    if (cause instanceof ApiException) {
      return (ApiException) cause;
    }
    return new ApiException(cause instanceof ProcessingException ? getCode((ProcessingException) cause) : "error", PlatformUtil.toText(cause), cause);
  }

  public static ProcessingException toException(Throwable cause) {
    return cause instanceof ProcessingException ? (ProcessingException) cause : wrap(cause);
  }

  public static String getCode(ProcessingException ex) {
    return ex.getCode();
  }

  /** The session cookie was refused: the session has been renewed, and the request may be sent again. */
  public static ApiException sessionExpired(String message, ProcessingException cause) {
    return new ApiException("session_expired", message, cause);
  }

  public static ApiException unauthorized(String message, ProcessingException cause) {
    return new ApiException("401", message, cause);
  }
}
