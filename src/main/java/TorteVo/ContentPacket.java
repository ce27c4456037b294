package TorteVo;

import java.util.Vector;

/**
 * Packet of type 5 carrying a sequence number, content and optional padding; items are parsed from
 * the content.
 */
class ContentPacket extends Packet
{
	private int padding = 0;
	private int sequenceNumber = 0;
	private byte[] content = null;
	
	private Vector items = new Vector();
	
	private PacketContext context = null;
	
	public Vector getItems()
	{
		return items;
	}

	/**
	 * Flag bit 4 marks the packet as flagged; bit 8 is used separately for padding.
	 */
	public boolean isFlagged()
	{
		return (getFlags() & 4) == 4;
	}

	public ContentPacket(PacketContext context)
	{
		this.context = context;
	}

	/**
	 * Layout: optional padding-length byte, 4-byte sequence number, content, then that many zero
	 * bytes; flag 8 is set whenever padding is written.
	 */
	@Override
	public byte[] toBytes()
	{
	    PacketBuffer	writer = new PacketBuffer();
	
	    if (padding > 0)
	    {
	        writer.writeByte(padding);
	        
	        // must set padding flag
	        setFlags(getFlags() | 8);
	    }
	
	    // sequence number
	    writer.writeInt(sequenceNumber);
	    
	    writer.writeBytes(content);
	    
	    if (padding > 0)
	    {
	        writer.writeBytes(new byte[padding]);
	    }
	    
	    // now write data
	    
	    setType(5); // packet type
	    
	    setData(writer.toBytes());

		return super.toBytes();
	}

	@Override
	public void parse(byte[] data)
	{
		super.parse(data);
		
	    PacketBuffer	reader = new PacketBuffer(getData());
	    
	    int	dataLength = getDataLength();
	    
	    // With flag 8, the first byte is the padding length; it and the padding bytes are taken
	    // off the data length, e.g. 20 bytes with padding 3 leave 16.
	    if ((getFlags() & 8) == 8)
	    {
	        padding = reader.readByte() & 0xFF;
	        dataLength = dataLength - 1 - padding;
	    }
	    
	    sequenceNumber = reader.readInt();
	    
	    // The 4 bytes of the sequence number are not part of the content.
	    content = reader.readBytes(dataLength - 4);
	    
	    // Items are parsed from the whole content; the padding is already off its length.
	    items = ItemParser.parseItems(content, 0, content.length, context);
	}
}
