package TorteVo;

import java.nio.charset.StandardCharsets;

/**
 * Text to bytes.
 */
public class ByteEncoder {
  public static byte[] getBytes(String s) {
    return s.getBytes(StandardCharsets.UTF_8);
  }

  /** The same UTF-8 bytes, for the FIPS setting. */
  public static byte[] getBytesCompliant(String s) {
    return s.getBytes(StandardCharsets.UTF_8);
  }

  /** A character's code as big-endian bytes, size bytes long. */
  public static byte[] charBytes(char ch, int size) {
    byte[] b = new byte[size];
    for (int i = 0; i < size; i++) {
      // The low byte goes last: charBytes('A', 2) gives {0x00, 0x41}, and size 1 keeps only the
      // low byte.
      b[size - 1 - i] = (byte)(ch >> (8 * i));
    }
    return b;
  }

  public static String substring(String s, int begin, int end) {
    return s.substring(begin, end);
  }

  public static String substringFrom(String s, int begin) {
    return s.substring(begin);
  }
}
