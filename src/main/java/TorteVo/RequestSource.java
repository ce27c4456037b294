package TorteVo;

/**
 * Where a host's request comes from.
 */
public interface RequestSource {
}
