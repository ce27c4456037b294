package TorteVo;

/**
 * An error raised by a schema script or one of its elements.
 */
public class SchemaException extends ProcessingException {
  /**
   * code is the short error key, such as "unknown_op"; message is the text.
   */
  public SchemaException(String code, String message) {
    super(code, message);
  }

  public SchemaException(String code, String message, Throwable cause) {
    super(code, message, cause);
  }
}
