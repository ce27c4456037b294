package TorteVo;

/**
 * A formatter that makes a value from its arguments alone.
 */
public interface StringFunction {
  /**
   * The result comes from the arguments alone; a failure is a SchemaException.
   */
  String evaluate(String[] args) throws SchemaException;
}
