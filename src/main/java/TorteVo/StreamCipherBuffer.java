/*
 * Turns the 32-bit words of the inherited next() into bytes, most significant first, and turns a
 * byte seed into big-endian ints for setSeed. buf keeps the bytes of the last word and bufPtr how
 * many of them are already used, so a request that ends mid-word leaves the rest for the next
 * call.
 */
package TorteVo;

/**
 * Adapts a generator of 32-bit words to produce bytes.
 */
public class StreamCipherBuffer extends IsaacRandom {

	private byte[] buf = new byte[4];
	private int bufPtr = 0;
	public void nextBytes(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return;
		}
		int offset = 0;
		if (bufPtr > 0) {
			int bytesToCopy = (bytes.length - offset) < (buf.length - bufPtr) ? (bytes.length - offset) : (buf.length - bufPtr);
			System.arraycopy(buf, bufPtr, bytes, offset, bytesToCopy);
			bufPtr += bytesToCopy;
			offset += bytesToCopy;
		}
		for (int leftBytes = bytes.length - offset; leftBytes > 0;) {
			writeIntBigEndian(next(), buf, 0);
			int bytesToCopy = leftBytes > buf.length ? buf.length : leftBytes;
			System.arraycopy(buf, 0, bytes, offset, bytesToCopy);
			offset += bytesToCopy;
			bufPtr += bytesToCopy;
			leftBytes = bytes.length - offset;
		}
		// Keeps bufPtr in 0..3. Asking for 6 bytes from bufPtr 0 uses two words and reaches 6,
		// leaving 2, so the next call starts at buf[2].
		bufPtr %= buf.length;
	}

	public void setSeedBytes(byte[] seed) {
		if (seed == null || seed.length == 0) {
			return;
		}
		// Pads to whole words with zeros: a 5-byte seed gives 8 bytes and two ints, the second
		// holding seed[4] in its top byte.
		byte[] buffer = new byte[(seed.length + 3) / 4 * 4];
		for (int i = 0; i < seed.length; i++) {
			buffer[i] = seed[i];
		}
		int[] intSeed = new int[(seed.length + 3) / 4];
		for (int i = 0; i < intSeed.length; i++) {
			// Big-Endian Conversion
			intSeed[i] |= readIntBigEndian(buffer, 4 * i);
		}
		setSeed(intSeed);
		// A new seed discards any bytes left over from the old stream; a null or empty seed
		// changes nothing.
		bufPtr = 0;
	}

	private static void writeIntBigEndian(int data, byte[] buf, int offset) {
		buf[offset] = (byte) (data >>> 24);
		buf[offset + 1] = (byte) (data >>> 16);
		buf[offset + 2] = (byte) (data >>> 8);
		buf[offset + 3] = (byte) (data);
	}

	private static int readIntBigEndian(byte[] buf, int offset) {
		int b1, b2, b3, b4;
		// Sign extension of the first byte is shifted out by <<24, so only the other three bytes
		// need masking.
		b1 = buf[offset] << 24;
		b2 = (buf[offset + 1] & 0xFF) << 16;
		b3 = (buf[offset + 2] & 0xFF) << 8;
		b4 = buf[offset + 3] & 0xFF;
		return b1 | b2 | b3 | b4;
	}
}
