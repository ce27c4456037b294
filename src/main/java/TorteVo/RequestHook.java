package TorteVo;

/**
 * Added to a request so that its call is sent again once when the connection fails (retry set)
 * before any response came back.
 */
public class RequestHook {
  final boolean retry;

  public RequestHook(RestRequest request, boolean retry) {
    // The request itself is not kept, only the retry flag.
    this.retry = retry;
  }
}
