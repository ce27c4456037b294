package TorteVo;

/**
 * HTTP/3 GOAWAY frame (type 7); its payload is one varint stream or push ID.
 */
class Http3GoAway extends TypedRecord {
    public Http3GoAway() {
        // Frame type 7 marks a GOAWAY frame.
        type = 7L;
    }
}
