package TorteVo;

/** Where the cause of an error detail lies. */
public enum ErrorSource {
  /**
   * The only value; Builder.source does not store it.
   */
  DATA_SOURCE
}
