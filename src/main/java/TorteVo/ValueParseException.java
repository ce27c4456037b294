package TorteVo;

/** A text that is no number. */
public class ValueParseException extends SchemaException {
  public ValueParseException(String message) {
    super("parse_error", message);
  }
}
