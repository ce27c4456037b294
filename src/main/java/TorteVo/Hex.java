package TorteVo;

import java.util.HexFormat;

/**
 * Lower-case hex text of bytes.
 */
final class Hex {
    private Hex() {
    }

    public static String encode(byte[] data) {
        // Two lower-case digits per byte, e.g. {10, 255} gives "0aff".
        return HexFormat.of().formatHex(data);
    }
}
