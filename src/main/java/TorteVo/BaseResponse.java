package TorteVo;

import java.util.Hashtable;

/**
 * Reads an error response: its status, content type and body, and the message found at the
 * first of the request's "errormessagepath"s that the JSON body has (else the body itself).
 */
public class BaseResponse implements ResponseHandler {
  protected JsonDocument reader;
  protected String message;
  protected int httpStatus;
  protected String contentType;
  private final RequestParams context;
  private String body;

  public BaseResponse(String name, RequestParams context) {
    this.context = context;
  }

  @Override
  public void handleResponse(int statusCode, Hashtable headers, String body) {
    httpStatus = statusCode;
    // The header is looked up under the exact key "content-type". A header stored in another case
    // gives null.
    contentType = (String) headers.get("content-type");
    readBody(body);
  }

  protected void readBody(String body) {
    this.body = body;
    // The raw body is kept so that it can serve as the message when no path matches.
    reader = AcumaticaConnection.parseJson(body);
  }

  /** Finds the message; returns it. */
  protected String collectErrorFields() {
    // The message is cleared first so that one from an earlier call is not reused.
    message = null;
    // Paths are tried in order. The first one holding a non-blank value of value type 2 is used.
    for (String path : context.getAll("errormessagepath")) {
      if (reader.hasPath(path)) {
        reader.moveTo(path);
        if (!PlatformUtil.isBlank(reader.getValue()) && reader.valueType() == 2) {
          message = reader.getValue();
          break;
        }
      }
    }
    if (message == null) {
      // With no match, the trimmed body is the message, or a status text when the body is blank.
      // For example, an empty body with status 500 gives "The server returned HTTP status 500.".
      message = PlatformUtil.isBlank(body) ? "The server returned HTTP status " + httpStatus + "." : body.trim();
    }
    return message;
  }

  protected ErrorDetail.Builder errorFactory() {
    return new ErrorDetail.Builder().code(httpStatus);
  }

  /**
   * This uses the message from collectErrorFields, so that method must run first; otherwise the
   * message is null.
   */
  public ProcessingException buildException() {
    return ErrorUtil.wrap(errorFactory().message(message).build());
  }
}
