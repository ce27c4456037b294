package TorteVo;

/**
 * Makes the error of a code, its message formatted with the arguments.
 */
public class ErrorFactory {
  public static SchemaException create(String code, String message, Object[] args) {
    // With no arguments the message is kept as is, so its quotes and braces stay literal.
    return new SchemaException(code, args == null || args.length == 0 ? message : java.text.MessageFormat.format(message, args));
  }
}
