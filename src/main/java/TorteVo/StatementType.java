package TorteVo;

/** The kind of a statement a provider runs. */
public enum StatementType {
  /**
   * This is the only kind, and both of and the statement constructor pass it.
   */
  UNKNOWN
}
