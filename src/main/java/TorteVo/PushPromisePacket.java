package TorteVo;

import java.util.Vector;

/**
 * Packet of type 5 carrying a promised stream ID, a header block and optional padding; headers are
 * parsed from the header block.
 */
class PushPromisePacket extends Packet
{
	private int padding = 0;
	private int promisedStreamId = 0;
	private byte[] headerBlock = null;
	
	private Vector headers = new Vector();
	
	private PacketContext context = null;
	
	/**
	 * Empty until parse fills it from the header block.
	 */
	public Vector getHeaders()
	{
		return headers;
	}

	/**
	 * Flag bit 4 marks the end of the headers; bit 8 is used separately for padding.
	 */
	public boolean isEndHeaders()
	{
		return (getFlags() & 4) == 4;
	}

	/**
	 * context holds the connection's HPACK table, shared across its header blocks.
	 */
	public PushPromisePacket(PacketContext context)
	{
		this.context = context;
	}

	/**
	 * Layout: optional padding-length byte, 4-byte promised stream ID, header block, then that many
	 * zero bytes; flag 8 is set whenever padding is written.
	 */
	@Override
	public byte[] toBytes()
	{
	    PacketBuffer	writer = new PacketBuffer();
	
	    // padding is set only by parse, so a fresh packet writes no pad-length byte.
	    if (padding > 0)
	    {
	        writer.writeByte(padding);
	        
	        // must set padding flag
	        setFlags(getFlags() | 8);
	    }
	
	    // promised stream ID
	    writer.writeInt(promisedStreamId);
	    
	    writer.writeBytes(headerBlock);
	    
	    if (padding > 0)
	    {
	        writer.writeBytes(new byte[padding]);
	    }
	    
	    // now write data
	    
	    setType(5); // packet type
	    
	    // Type and data must be set first, because super.toBytes writes the frame header from
	    // them.
	    setData(writer.toBytes());

		return super.toBytes();
	}

	@Override
	public void parse(byte[] data)
	{
		// super.parse fills in the flags and data first; the padding check below reads them.
		super.parse(data);
		
	    PacketBuffer	reader = new PacketBuffer(getData());
	    
	    // Starts as the whole payload, before the pad-length byte and padding are taken off.
	    int	dataLength = getDataLength();
	    
	    // With flag 8, the first byte is the padding length; it and the padding bytes are taken
	    // off the data length, e.g. 20 bytes with padding 3 leave 16.
	    if ((getFlags() & 8) == 8)
	    {
	        padding = reader.readByte() & 0xFF;
	        dataLength = dataLength - 1 - padding;
	    }
	    
	    promisedStreamId = reader.readInt();
	    
	    // The 4 bytes of the promised stream ID are not part of the header block.
	    headerBlock = reader.readBytes(dataLength - 4);
	    
	    // Headers are parsed from the whole header block; the padding is already off its length.
	    headers = HeaderBlockParser.parseHeaders(headerBlock, 0, headerBlock.length, context);
	}
}
