package TorteVo;

import java.nio.charset.StandardCharsets;
import org.apache.hc.core5.http2.hpack.HPackDecoder;

/**
 * A connection's HPACK decoding state (RFC 7541): its dynamic table, 4096 bytes by default.
 */
class PacketContext {
    /**
     * One decoder per connection, because the HPACK dynamic table carries over between header
     * blocks.
     */
    final HPackDecoder decoder = new HPackDecoder(4096, StandardCharsets.UTF_8);
}
