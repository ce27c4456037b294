package TorteVo;

/**
 * The element prefixes a host knows.
 */
public interface SchemeRegistry {
  /**
   * Adds one prefix that a host recognizes in script tags.
   */
  void add(String scheme);
}
