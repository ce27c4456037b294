package TorteVo;

/**
 * HTTP/3 CANCEL_PUSH frame. Its payload is a single variable-length integer, the push ID.
 */
class CancelPushFrame
  extends TypedRecord
{
  /**
   * -1 means no push ID is set or read yet.
   */
  private long pushId = -1L;
  
  public CancelPushFrame()
  {
    // Frame type code 3.
    sequence = 3L;
  }
  
  protected void prepareWrite()
  {
    ByteQueue localFrameBuffer = new ByteQueue();
    localFrameBuffer.writeVarInt(pushId);
    
    setRawPayload(localFrameBuffer.toBytes());
  }
  
  protected void finishRead()
  {
    ByteQueue localFrameBuffer = new ByteQueue(payload);
    pushId = localFrameBuffer.readVarInt();
  }
  
  public String toString()
  {
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append("[Http3.CancelPush] Length(" + payload.length + "), PushId(" + pushId + ")");
    return localStringBuilder.toString();
  }
}
