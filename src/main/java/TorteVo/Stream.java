package TorteVo;

/**
 * A stream of a multiplexed connection (a type the stream callbacks pass on).
 */
public interface Stream {
}
