/*
 * Adds the fixed-width big-endian writes and reads that Packet needs on top of ByteQueue's
 * byte-array operations.
 */
package TorteVo;

/**
 * ByteQueue with the big-endian bytes and 32-bit ints of HTTP/2 frames.
 */
class PacketBuffer extends ByteQueue {
    public PacketBuffer() {
    }

    public PacketBuffer(byte[] data) {
        super(data);
    }

    public void writeByte(int value) {
        writeBytes(new byte[] {(byte) value});
    }

    public void writeInt(int value) {
        // Each unsigned shift followed by a byte cast keeps one octet, writing the most
        // significant octet first.
        writeBytes(new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value});
    }

    public byte readByte() {
        return readBytes(1)[0];
    }

    public int readInt() {
        byte[] b = readBytes(4);
        // Masking each byte with 0xFF prevents sign extension, so the bytes 00 00 10 00 give 4096.
        return (b[0] & 0xFF) << 24 | (b[1] & 0xFF) << 16 | (b[2] & 0xFF) << 8 | (b[3] & 0xFF);
    }
}
