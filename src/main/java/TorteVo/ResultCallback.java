package TorteVo;

/**
 * The base of the callbacks of a result exchange.
 */
public interface ResultCallback {
}
