package TorteVo;

/// HTTP/3 DATA frame.
class Http3DataFrame extends TypedRecord {
  /// Returns the payload bytes.
  public byte[] getData() {
    // This returns the payload array itself, not a copy.
    return payload;
  }

  public void setData(byte[] value) {
    // The new value goes through setRawPayload rather than a direct field write.
    setRawPayload(value);
  }

  // Constructor
  public Http3DataFrame() {
    // A new frame always starts with type 0.
    type = 0L;
  }

  // Methods
  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();

    sb.append("[Http3.Data] Length(");
    // This assumes the payload is not null, since payload.length is read directly.
    sb.append(payload.length);
    sb.append("), Payload(");
    sb.append(ByteUtil.preview(payload));
    sb.append(")");

    return sb.toString();
  }
}
