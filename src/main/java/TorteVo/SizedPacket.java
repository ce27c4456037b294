package TorteVo;

/**
 * Packet of type 8 whose payload is a single int size.
 */
class SizedPacket extends Packet
{
	private int size = 0;

	public void setSize(int value)
	{
		this.size = value;
	}

	public int getSize()
	{
		return this.size;
	}

	@Override
	public byte[] toBytes()
	{
		PacketBuffer buffer = new PacketBuffer();
		buffer.writeInt(this.size);

		// The type and payload are set just before the base class serializes, so they always
		// reflect the current size.
		setType(8);
		setData(buffer.toBytes());

		return super.toBytes();
	}

	@Override
	public void parse(byte[] message)
	{
		// The base class fills the payload first; the size is read from it afterwards.
		super.parse(message);

		PacketBuffer buffer = new PacketBuffer(this.getData());

		this.size = buffer.readInt();
	}
}
