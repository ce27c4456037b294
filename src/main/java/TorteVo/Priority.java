package TorteVo;

/**
 * The priority of a stream (a type the stream callbacks pass on).
 */
public interface Priority {
}
