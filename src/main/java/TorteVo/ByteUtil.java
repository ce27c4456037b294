package TorteVo;

import java.nio.charset.StandardCharsets;

class ByteUtil {
   static byte[] getBytes(String s) {
      return s.getBytes(StandardCharsets.UTF_8);
   }

   /** Control characters other than tab, CR and LF are shown as '.' so binary data cannot break the log. */
   static String toLogData(String s) {
      StringBuilder sb = new StringBuilder(s.length());
      for (char c : s.toCharArray()) {
         sb.append(c < ' ' && c != '\t' && c != '\r' && c != '\n' ? '.' : c);
      }
      return sb.toString();
   }
}
