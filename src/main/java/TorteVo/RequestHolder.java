package TorteVo;

/**
 * The host's HTTP request on this thread, if any.
 */
public class RequestHolder {
  /**
   * Each thread sees only its own request, and null if none was set.
   */
  private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<RequestContext>();

  public static RequestContext current() {
    return CURRENT.get();
  }

  public static void set(RequestContext request) {
    CURRENT.set(request);
  }
}
