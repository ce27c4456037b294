/*
 * Decodes fixed-width symbols one bit at a time from a RangeDecoder, keeping one adaptive
 * probability model per tree node in Models, with nodes indexed from 1.
 */
package TorteVo;

import java.io.IOException;

public class BitTreeDecoder {
	short[] Models;
	int NumBitLevels;

	public BitTreeDecoder(int numBitLevels) {
		NumBitLevels = numBitLevels;
		Models = new short[1 << numBitLevels];
	}

	public void reset() {
		RangeDecoder.initBitModels(Models);
	}

	public int decode(RangeDecoder rangeDecoder) throws IOException {
		int m = 1;
		for (int bitIndex = NumBitLevels; bitIndex != 0; bitIndex--)

			m = (m << 1) + rangeDecoder.decodeBit(Models, m);

		// For three levels and bits 1,0,1, m goes 1,3,6,13, and 13-8 gives 5.
		return m - (1 << NumBitLevels);
	}

	public int decodeReverse(RangeDecoder rangeDecoder) throws IOException {
		int m = 1;
		int symbol = 0;
		for (int bitIndex = 0; bitIndex < NumBitLevels; bitIndex++) {
			int bit = rangeDecoder.decodeBit(Models, m);
			m <<= 1;
			m += bit;
			// The first bit decoded becomes the lowest bit, so bits 1,1,0 give 3.
			symbol |= (bit << bitIndex);
		}
		return symbol;
	}

	/**
	 * Same walk, but over a shared array whose tree starts at startIndex.
	 */
	public static int decodeReverse(short[] Models, int startIndex, RangeDecoder rangeDecoder, int NumBitLevels)
			throws IOException {
		int m = 1;
		int symbol = 0;
		for (int bitIndex = 0; bitIndex < NumBitLevels; bitIndex++) {
			int bit = rangeDecoder.decodeBit(Models, startIndex + m);
			m <<= 1;
			m += bit;
			symbol |= (bit << bitIndex);
		}
		return symbol;
	}
}
