package TorteVo;

/** Turns a query into text. */
abstract class ExpressionEvaluator {
  /**
   * Throws whatever the rendering of the query raises.
   */
  public abstract String evaluate(SubQueryNode query) throws Exception;
}
