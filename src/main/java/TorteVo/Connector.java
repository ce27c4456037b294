package TorteVo;

/**
 * How the host reaches its data.
 */
public interface Connector {
}
