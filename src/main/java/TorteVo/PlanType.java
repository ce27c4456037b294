package TorteVo;

/** How a SELECT is run. */
public enum PlanType {
  /**
   * Three distinct ways of running a SELECT.
   */
  FULL, COUNTONLY, INLINE_SINGLE_ROW
}
