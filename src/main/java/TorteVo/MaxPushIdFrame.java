package TorteVo;

/**
 * Payload is a single varint push ID. Type 13 is the HTTP/3 MAX_PUSH_ID frame type.
 */
class MaxPushIdFrame extends TypedRecord {
	/**
	 * Stays -1 until it is set or read.
	 */
	private long pushId = -1L;

	public MaxPushIdFrame() {
		type = 13L;
	}

	public void setPushId(long value) {
		pushId = value;
	}

	@Override
	protected void prepareWrite() {
		ByteQueue buffer = new ByteQueue();
		buffer.writeVarInt(pushId);
		setRawPayload(buffer.toBytes());
	}

	@Override
	protected void finishRead() {
		ByteQueue buffer = new ByteQueue(payload);
		pushId = buffer.readVarInt();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[Http3.MaxPushId] Length(" + payload.length + "), PushId(" + pushId + ")");
		return sb.toString();
	}
}
