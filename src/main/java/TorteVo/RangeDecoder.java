package TorteVo;

import java.io.IOException;
import java.io.InputStream;
import org.tukaani.xz.rangecoder.RangeCoder;
import org.tukaani.xz.rangecoder.RangeDecoderFromStream;

/**
 * LZMA range decoder (11-bit probabilities), handed on to the xz library's.
 */
public class RangeDecoder {
    private final RangeDecoderFromStream decoder;

    /** Reads the 5 initial bytes of the range-coded stream. */
    public RangeDecoder(InputStream in) throws IOException {
        // Construction reads from the stream, so it fails on input shorter than the header.
        decoder = new RangeDecoderFromStream(in);
    }

    /** Sets every probability to one half (1024). */
    public static void initBitModels(short[] probs) {
        RangeCoder.initProbs(probs);
    }

    /**
     * The probability at index is adapted by each call. The result is 0 or 1.
     */
    public int decodeBit(short[] probs, int index) throws IOException {
        return decoder.decodeBit(probs, index);
    }
}
