package TorteVo;

/**
 * An unchecked error carrying a numeric code.
 */
public class CodedException extends RuntimeException {
   public final int code;

   public CodedException(int code, String message) {
      super(message);
      this.code = code;
   }

   /** The exception's message, or its class name when it has none. */
   public static String describe(Exception e) {
      // Falls back to the class name, so the result is never null.
      return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
   }
}
