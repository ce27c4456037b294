package TorteVo;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

/**
 * Byte array helpers.
 */
class ByteUtil {
   static byte[] getBytes(String s) {
      return s.getBytes(StandardCharsets.UTF_8);
   }

   /** Control characters other than tab, CR and LF are shown as '.' so binary data cannot break the log. */
   static String toLogData(String s) {
      StringBuilder sb = new StringBuilder(s.length());
      for (char c : s.toCharArray()) {
         // DEL and every character from ' ' upward pass through unchanged.
         sb.append(c < ' ' && c != '\t' && c != '\r' && c != '\n' ? '.' : c);
      }
      return sb.toString();
   }

   /** A copy of the array; null stays null. */
   public static byte[] copy(byte[] data) {
      return data == null ? null : data.clone();
   }

   /** Hex of the first 32 bytes, with "..." when there are more. */
   public static String preview(byte[] data) {
      // data must not be null.
      return data.length <= 32 ? Hex.encode(data) : HexFormat.of().formatHex(data, 0, 32) + "...";
   }
}
