package TorteVo;

/** The kinds of clause an evaluator collects. */
public enum ClauseType {
  /**
   * Join clauses are kept apart from Where clauses by this value.
   */
  Join, Where
}
