package TorteVo;

/**
 * A formatter of all the values of an attribute.
 */
public interface AggregateFunction {
  /**
   * Receives every value of the attribute and the function's arguments, and returns the formatted
   * text.
   */
  String evaluate(String[] values, String[] args) throws ProcessingException;
}
