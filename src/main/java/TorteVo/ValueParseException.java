package TorteVo;

/**
 * A value that cannot be read as a number.
 */
public class ValueParseException extends SchemaException {
  public ValueParseException(String message) {
    super("parse", message);
  }
}
