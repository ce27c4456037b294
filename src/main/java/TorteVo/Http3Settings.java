/*
 * Settings record of type 4 that writes three numeric settings as variable-length identifier/value
 * pairs and reads them back. prepareWrite builds the payload from the fields and leaves out any
 * setting at its unset value. finishRead overwrites fields from the payload, so a setting absent
 * from the payload keeps its current value.
 */
package TorteVo;

class Http3Settings extends TypedRecord {
   /**
    * -1 means unset, so identifier 6 is left out of the payload; 0 counts as a real limit and is
    * written.
    */
   private long maxFieldSectionSize = -1L;
   /**
    * Written only when positive, so the default of 0 is never sent.
    */
   private long qpackMaxTableCapacity = 0L;
   /**
    * Defaults to 10 and is sent unless set to zero or below.
    */
   private long qpackMaxBlockedStreams = 10L;

   public Http3Settings() {
      this.type = 4L;
   }

   public long getMaxFieldSectionSize() {
      return this.maxFieldSectionSize;
   }

   public long getQpackMaxTableCapacity() {
      return this.qpackMaxTableCapacity;
   }

   public void setQpackMaxTableCapacity(long value) {
      this.qpackMaxTableCapacity = value;
   }

   public long getQpackMaxBlockedStreams() {
      return this.qpackMaxBlockedStreams;
   }

   public void setQpackMaxBlockedStreams(long value) {
      this.qpackMaxBlockedStreams = value;
   }

   @Override
   protected void prepareWrite() {
      // each setting is written as identifier followed by value
      ByteQueue tmp = new ByteQueue();
      if (this.maxFieldSectionSize >= 0L) {
         tmp.writeVarInt(6L);
         tmp.writeVarInt(this.maxFieldSectionSize);
      }

      if (this.qpackMaxTableCapacity > 0L) {
         tmp.writeVarInt(1L);
         tmp.writeVarInt(this.qpackMaxTableCapacity);
      }

      if (this.qpackMaxBlockedStreams > 0L) {
         tmp.writeVarInt(7L);
         tmp.writeVarInt(this.qpackMaxBlockedStreams);
      }

      // With all defaults, the payload is only the pair 7 then 10, since the other two settings
      // are at their omitted values.
      this.setRawPayload(tmp.toBytes());
   }

   @Override
   protected void finishRead() {
      // Every identifier/value pair is read; the values of unknown identifiers are skipped.
      ByteQueue tmp = new ByteQueue(this.payload);
      while (tmp.remaining() > 0) {
         long settingType = tmp.readVarInt();
         if (settingType == 6L) {
            this.maxFieldSectionSize = tmp.readVarInt();
         } else if (settingType == 1L) {
            this.qpackMaxTableCapacity = tmp.readVarInt();
         } else if (settingType == 7L) {
            this.qpackMaxBlockedStreams = tmp.readVarInt();
         } else {
            // Reading the unknown value keeps the reader aligned on the next identifier.
            tmp.readVarInt();
         }
      }

   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("[Http3.Settings] Length(" + this.payload.length + "), MaxFieldSectionSize(" + this.maxFieldSectionSize + "), ");
      builder.append("QPackMaxTableCapacity(" + this.qpackMaxTableCapacity + "), QPackMaxBlockedStreams(" + this.qpackMaxBlockedStreams + ")");
      return builder.toString();
   }
}
