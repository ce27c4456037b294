package TorteVo;

/**
 * Packet of type 8 whose payload is a single int window size increment.
 */
class WindowUpdatePacket extends Packet
{
	private int windowSizeIncrement = 0;

	public void setWindowSizeIncrement(int value)
	{
		this.windowSizeIncrement = value;
	}

	public int getWindowSizeIncrement()
	{
		return this.windowSizeIncrement;
	}

	@Override
	public byte[] toBytes()
	{
		PacketBuffer buffer = new PacketBuffer();
		buffer.writeInt(this.windowSizeIncrement);

		// The type and payload are set just before the base class serializes, so they always
		// reflect the current increment.
		setType(8);
		setData(buffer.toBytes());

		return super.toBytes();
	}

	@Override
	public void parse(byte[] message)
	{
		// The base class fills the payload first; the increment is read from it afterwards.
		super.parse(message);

		PacketBuffer buffer = new PacketBuffer(this.getData());

		this.windowSizeIncrement = buffer.readInt();
	}
}
