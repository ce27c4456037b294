package TorteVo;

import java.util.ArrayList;
import java.util.List;

/**
 * A ProcessingException whose message can be replaced and which carries details (one per field
 * error, for example).
 */
public class ApiException extends ProcessingException {
  private String message;
  private final List<ErrorDetail> details = new ArrayList<>();

  public ApiException(String code, String message, Throwable cause) {
    super(code, message, cause);
    // The message is kept here so that setMessage can replace what getMessage returns. The message
    // given to the superclass stays as constructed.
    this.message = message;
  }

  /**
   * Details are appended in call order, and nothing stops the same detail from being added twice.
   */
  public static void addDetail(ApiException error, ErrorDetail detail) {
    error.details.add(detail);
  }

  public List<ErrorDetail> getDetails() {
    return details;
  }

  @Override
  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  /** Whether the error is reported: nothing reads it yet. */
  public ApiException setReportable(boolean reportable) {
    return this;
  }
}
