package TorteVo;

/**
 * How a feed URI is requested: its HTTP method.
 */
public class FeedHttpSettings {
  /**
   * No default; null until set.
   */
  public String method;
}
