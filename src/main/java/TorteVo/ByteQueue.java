package TorteVo;

import java.util.Arrays;

/**
 * Growable byte queue with a read position; integers are QUIC variable-length integers
 * (RFC 9000 §16): the top two bits of the first byte give the length, 1, 2, 4 or 8 bytes.
 */
class ByteQueue {
    private byte[] buf;
    private int size;
    private int pos;

    public ByteQueue() {
        this(CommonConstants.EMPTY_BYTES);
    }

    public ByteQueue(byte[] data) {
        // The array is copied, so later changes by the caller do not reach the queue.
        buf = data.clone();
        size = data.length;
    }

    public int size() {
        return size;
    }

    public int position() {
        return pos;
    }

    public void setPosition(int value) {
        pos = value;
    }

    public int remaining() {
        return size - pos;
    }

    public void rewind() {
        pos = 0;
    }

    public byte[] toBytes() {
        return Arrays.copyOf(buf, size);
    }

    /** Drops count bytes from start on; the position is left for the caller to set. */
    public void remove(int start, int count) {
        // The bytes after the removed range move down. start + count must not be greater than
        // size.
        System.arraycopy(buf, start + count, buf, start, size - start - count);
        size -= count;
    }

    public void writeBytes(byte[] data) {
        if (size + data.length > buf.length) {
            // Capacity at least doubles, so repeated writes stay cheap. An empty buffer grows
            // straight to the size needed.
            buf = Arrays.copyOf(buf, Math.max(2 * buf.length, size + data.length));
        }
        System.arraycopy(data, 0, buf, size, data.length);
        size += data.length;
    }

    /** Throws IndexOutOfBoundsException, leaving the position unchanged, when fewer bytes remain. */
    public byte[] readBytes(int count) {
        if (count < 0 || count > remaining()) {
            throw new IndexOutOfBoundsException("need " + count + " bytes, have " + remaining());
        }
        pos += count;
        return Arrays.copyOfRange(buf, pos - count, pos);
    }

    public void writeVarInt(long value) {
        // Only values from 0 to 2^62 - 1 fit in the 62 value bits.
        if (value < 0 || value >= 1L << 62) {
            throw new IllegalArgumentException("varint out of range: " + value);
        }
        // The length depends on the value: below 64 takes one byte, below 16384 two, below 2^30
        // four, and anything larger eight.
        int n = value < 1 << 6 ? 1 : value < 1 << 14 ? 2 : value < 1 << 30 ? 4 : 8;
        byte[] b = new byte[n];
        // The value is written big-endian, so the last byte holds the lowest 8 bits.
        for (int i = n - 1; i >= 0; i--, value >>>= 8) {
            b[i] = (byte) value;
        }
        // The length code goes in the top two bits: 1, 2, 4 and 8 bytes give codes 0, 1, 2 and 3.
        // For example, 300 is written as 0x41 0x2C.
        b[0] |= Integer.numberOfTrailingZeros(n) << 6;
        writeBytes(b);
    }

    public long readVarInt() {
        if (remaining() < 1) {
            throw new IndexOutOfBoundsException("no varint");
        }
        // The first byte is only peeked to find the length. If the rest has not arrived, readBytes
        // throws without moving the position.
        byte[] b = readBytes(1 << ((buf[pos] & 0xFF) >>> 6));
        // The two length bits are masked off the first byte.
        long value = b[0] & 0x3F;
        for (int i = 1; i < b.length; i++) {
            value = value << 8 | (b[i] & 0xFF);
        }
        return value;
    }
}
