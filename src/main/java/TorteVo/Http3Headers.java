package TorteVo;

/**
 * HTTP/3 headers record holding the encoded field section as its payload, type 1.
 */
class Http3Headers extends TypedRecord {
   public Http3Headers() {
      this.type = 1L;
   }

   public byte[] getPayload() {
      return this.payload;
   }

   public void setEncodedFieldSection(byte[] payload) {
      this.setRawPayload(payload);
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      // Assumes payload is set; toString fails on a null payload.
      builder.append("[Http3.Headers] Length(" + this.payload.length + "), EncodedFieldSection(" + Hex.encode(this.payload) + ")");
      return builder.toString();
   }
}
