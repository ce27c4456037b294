/*
 * Checks that a three-bit BitTreeDecoder reads the same range-coded bits as 6 in forward order and
 * 3 in reverse. It also checks that the static reverse decode works on models stored at an offset
 * in a shared array.
 */
package TorteVo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class BitTreeDecoderTest {
    static RangeDecoder decoder(String hex) throws Exception {
        return new RangeDecoder(new ByteArrayInputStream(HexFormat.of().parseHex(hex)));
    }

    @Test
    void bitsOneOneZeroDecodeBothWays() throws Exception {
        // range-coded bits 1,1,0 at probability one half
        BitTreeDecoder t = new BitTreeDecoder(3);
        // reset is called before each decode so that the second decode starts from the same model
        // state as the first.
        t.reset();
        // The bits 1,1,0 read most significant first give binary 110, which is 6; read least
        // significant first they give 011, which is 3.
        assertEquals(6, t.decode(decoder("00bffffc00")));
        t.reset();
        assertEquals(3, t.decodeReverse(decoder("00bffffc00")));
        short[] shared = new short[20];
        RangeDecoder.initBitModels(shared);
        // The static form reads its three models from index 10 of a larger array, so several trees
        // can share one array. That array is prepared with initBitModels first.
        assertEquals(6, BitTreeDecoder.decodeReverse(shared, 10, decoder("005ffffc00"), 3));
    }
}
