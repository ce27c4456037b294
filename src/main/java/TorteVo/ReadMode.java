package TorteVo;

/** How a condition is read by an evaluator: as a filter of the rows. */
public enum ReadMode {
  /**
   * The only mode; offerCondition receives it.
   */
  Filter
}
