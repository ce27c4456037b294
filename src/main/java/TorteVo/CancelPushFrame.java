/*
 * Represents an HTTP/3 CANCEL_PUSH frame (type 3) whose payload is a single variable-length
 * integer, the push ID; prepareWrite encodes pushId into the payload and finishRead decodes it
 * back.
 */
package TorteVo;

class CancelPushFrame
  extends TypedRecord
{
  private long pushId = -1L;
  
  public CancelPushFrame()
  {
    type = 3L;
  }
  
  protected void prepareWrite()
  {
    ByteQueue buffer = new ByteQueue();
    buffer.writeVarInt(pushId);
    
    setRawPayload(buffer.toBytes());
  }
  
  protected void finishRead()
  {
    ByteQueue buffer = new ByteQueue(payload);
    pushId = buffer.readVarInt();
  }
  
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("[Http3.CancelPush] Length(" + payload.length + "), PushId(" + pushId + ")");
    return sb.toString();
  }
}
