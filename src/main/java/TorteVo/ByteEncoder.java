package TorteVo;

/** Text helpers. */
final class ByteEncoder {
  static String substring(String s, int begin, int end) {
    return s.substring(begin, end);
  }

  static String substringFrom(String s, int begin) {
    return s.substring(begin);
  }
}
