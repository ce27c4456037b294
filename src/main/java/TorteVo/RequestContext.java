package TorteVo;

/**
 * An HTTP request of the host: its method, headers, format name and response stream.
 */
public class RequestContext {
  final String method;
  final String format;
  final java.io.OutputStream output;
  /**
   * Header names ignore case: "Content-Type" and "content-type" are one key.
   */
  final java.util.Map<String, String> headers = new java.util.TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

  public RequestContext(String method, String format, java.io.OutputStream output) {
    this.method = method;
    this.format = format;
    this.output = output;
  }

  public RequestContext getRequest() {
    // Returns itself, so code that asks for getRequest() gets this object.
    return this;
  }

  public String getMethod() {
    return method;
  }

  public String getHeader(String name) {
    return headers.get(name);
  }
}
