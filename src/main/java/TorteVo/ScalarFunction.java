package TorteVo;

/**
 * A formatter of one value with arguments.
 */
public interface ScalarFunction {
  /**
   * Returns the formatted text; a failure is reported as a ProcessingException.
   */
  String evaluate(String value, String[] args) throws ProcessingException;
}
