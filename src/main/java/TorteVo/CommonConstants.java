package TorteVo;

/**
 * Constants shared across the package.
 */
class CommonConstants {
   /**
    * Carriage return, then line feed, in that order.
    */
   static final byte[] LINE_BREAK = {'\r', '\n'};
   /**
    * A shared zero-length array; it has no elements to change.
    */
   public static final byte[] EMPTY_BYTES = new byte[0];
}
