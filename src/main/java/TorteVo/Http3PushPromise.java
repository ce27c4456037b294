package TorteVo;

/**
 * HTTP/3 PUSH_PROMISE frame (type 5); its payload is a varint push ID and an encoded field section.
 */
class Http3PushPromise extends TypedRecord {
    public Http3PushPromise() {
        // Frame type 5 marks a PUSH_PROMISE frame.
        type = 5L;
    }
}
