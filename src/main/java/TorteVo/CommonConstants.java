package TorteVo;

class CommonConstants {
   static final byte[] LINE_BREAK = {'\r', '\n'};
}
