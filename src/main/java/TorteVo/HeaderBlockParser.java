/*
 * Decodes one block with the decoder kept in the PacketContext, whose HPACK dynamic table changes
 * as blocks are decoded, so blocks of one context must be decoded in the order they arrived.
 */
package TorteVo;

import java.nio.ByteBuffer;
import java.util.Vector;
import org.apache.hc.core5.http2.hpack.HPackException;

/**
 * Decodes an HPACK header block into its header fields (org.apache.hc.core5.http.Header).
 */
final class HeaderBlockParser {
    private HeaderBlockParser() {
    }

    public static Vector parseHeaders(byte[] block, int offset, int length, PacketContext context) {
        try {
            return new Vector(context.decoder.decodeHeaders(ByteBuffer.wrap(block, offset, length)));
        } catch (HPackException e) {
            // A malformed block becomes an unchecked IllegalArgumentException with the
            // HPackException as its cause.
            throw new IllegalArgumentException("bad header block: " + e.getMessage(), e);
        }
    }
}
