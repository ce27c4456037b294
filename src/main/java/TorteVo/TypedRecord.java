package TorteVo;

/**
 * Record stored as a type varint, a length varint and the raw payload, with a reader that
 * picks the subclass from a type varint.
 */
class TypedRecord {

    protected long type = 0L;
    protected byte[] payload = CommonConstants.EMPTY_BYTES;

    protected void prepareWrite() {
    }

    protected void finishRead() {
    }

    protected void setRawPayload(byte[] pl) {
        if (pl == null) {
            this.payload = CommonConstants.EMPTY_BYTES;
        } else {
            payload = ByteUtil.copy(pl);
        }
    }

    public long getType() {
        return type;
    }

    public void writeTo(ByteQueue values) {
        prepareWrite();

        values.writeVarInt(type);
        values.writeVarInt(payload.length);
        values.writeBytes(payload);
    }

    public void setPayload(byte[] pl) {
        payload = ByteUtil.copy(pl);
        // finishRead runs only for a non-empty payload.
        if (payload.length > 0) {
            finishRead();
        }
    }

    public static TypedRecord readRecord(ByteQueue values) {
        // Two bytes is the least a type varint plus a length varint can take.
        if (values.size() < 2) {
            return null; // not enough data
        }

        int recordType = -1;
        int recordLength = -1;

        // Remember the start so that an incomplete record leaves the queue untouched.
        int start = values.position();
        try {
            recordType = (int)Math.min(values.readVarInt(), Integer.MAX_VALUE);
            recordLength = (int)Math.min(values.readVarInt(), Integer.MAX_VALUE);
        } catch (Exception e) {
            values.setPosition(start);
            return null; // not enough data
        }


        // Waits until the whole body is buffered before consuming anything.
        if (values.remaining() < recordLength) {
            values.setPosition(start);
            return null; // not enough data
        }

        TypedRecord rec = null;

        switch (recordType) {
            case 0:
                rec = new Http3DataFrame();
                break;
            case 1:
                rec = new Http3Headers();
                break;
            case 13:
                rec = new MaxPushIdFrame();
                break;
            case 7:
                rec = new Http3GoAway();
                break;
            case 5:
                rec = new Http3PushPromise();
                break;
            case 4:
                rec = new Http3Settings();
                break;
            case 3:
                rec = new CancelPushFrame();
                break;
            default:
                // Unknown record type: skip its body and read the next one.
                if (recordLength > 0) {
                    values.readBytes(recordLength);
                }
                // Consumed bytes are dropped and the queue rewound so later reads start at the
                // next record.
                values.remove(0, values.position());
                values.rewind();
                // Recurses once per unknown record in a row, so long runs of them deepen the
                // stack.
                return readRecord(values);
        }

        rec.setPayload(values.readBytes(recordLength));

        values.remove(0, values.position());
        values.rewind();

        return rec;
    }
}
