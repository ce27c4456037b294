package TorteVo;

/** Why a query builder left a clause to local evaluation as a whole. */
public enum FilterError {
  /**
   * The only reason given.
   */
  NOT_SUPPORTED
}
