package TorteVo;

import java.util.HexFormat;

/**
 * Byte array helpers.
 */
final class ByteUtil {
    private ByteUtil() {
    }

    /** A copy of the array; null stays null. */
    public static byte[] copy(byte[] data) {
        return data == null ? null : data.clone();
    }

    /** Hex of the first 32 bytes, with "..." when there are more. */
    public static String preview(byte[] data) {
        return data.length <= 32 ? Hex.encode(data) : HexFormat.of().formatHex(data, 0, 32) + "...";
    }
}
