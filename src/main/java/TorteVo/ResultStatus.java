package TorteVo;

/** How much of a query an evaluator handed to the server: all, part (the rest is done locally), or none. */
public enum ResultStatus {
  /**
   * Partial means the caller still has to apply the rest of the query locally.
   */
  Complete, Partial, None
}
