/*
 * Builds and reads one HTTP/2 frame through PacketBuffer: toBytes writes the header and then the
 * payload, and parse reads them back into the fields.
 */
package TorteVo;

/**
 * HTTP/2 frame (RFC 9113 §4.1): a 9-byte header of 24-bit payload length, type, flags and
 * R bit plus 31-bit stream ID, then the payload.
 */
class Packet {
    private int type;
    private int flags;
    private int streamId;
    /**
     * Starts empty, so getDataLength is 0 until setData is called.
     */
    private byte[] data = CommonConstants.EMPTY_BYTES;

    public int getFlags() {
        return flags;
    }

    public void setFlags(int value) {
        flags = value;
    }

    public void setType(int value) {
        type = value;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] value) {
        data = value;
    }

    public int getDataLength() {
        return data.length;
    }

    public byte[] toBytes() {
        PacketBuffer writer = new PacketBuffer();
        // The payload length fills the top 24 bits and the type the low 8, so a 16-byte payload of
        // type 0 gives 0x00001000. The length must fit in 24 bits.
        writer.writeInt(data.length << 8 | type & 0xFF);
        writer.writeByte(flags);
        writer.writeInt(streamId);
        writer.writeBytes(data);
        return writer.toBytes();
    }

    public void parse(byte[] bytes) {
        PacketBuffer reader = new PacketBuffer(bytes);
        int lengthAndType = reader.readInt();
        type = lengthAndType & 0xFF;
        flags = reader.readByte() & 0xFF;
        // Masking drops the reserved R bit and keeps the 31-bit stream ID.
        streamId = reader.readInt() & 0x7FFFFFFF;
        // The payload length comes from the header, read with an unsigned shift, and not from
        // bytes.length.
        data = reader.readBytes(lengthAndType >>> 8);
    }
}
