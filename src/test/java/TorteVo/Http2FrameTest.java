/*
 * Checks two HTTP/2 frame classes. A PushPromisePacket is parsed into its header list and
 * end-headers flag, and a second frame is rebuilt byte for byte by toBytes. A WindowUpdatePacket
 * is written and parsed back.
 */
package TorteVo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class Http2FrameTest {
    static byte[] bytes(String hex) {
        // The spaces in the hex only separate frame fields and are removed before parsing.
        return HexFormat.of().parseHex(hex.replace(" ", ""));
    }

    @Test
    void pushPromiseIsParsedIntoItsHeaders() {
        PushPromisePacket p = new PushPromisePacket(new PacketContext());
        p.parse(bytes("00000b 05 0c 00000001 03 00000002 828684 000000"));
        assertEquals("[:method: GET, :scheme: http, :path: /]", p.getHeaders().toString());
        assertTrue(p.isEndHeaders());
        byte[] plain = bytes("000007 05 04 00000001 00000002 828684");
        PushPromisePacket q = new PushPromisePacket(new PacketContext());
        q.parse(plain);
        // Only q is round-tripped through toBytes; p is checked just for the fields it parsed.
        assertArrayEquals(plain, q.toBytes());
    }

    @Test
    void windowUpdateRoundTrips() {
        WindowUpdatePacket w = new WindowUpdatePacket();
        w.setWindowSizeIncrement(65535);
        byte[] b = w.toBytes();
        assertEquals("000004080000000000" + "0000ffff", Hex.encode(b));
        WindowUpdatePacket back = new WindowUpdatePacket();
        back.parse(b);
        // parse reads back the same increment from toBytes' output.
        assertEquals(65535, back.getWindowSizeIncrement());
    }
}
