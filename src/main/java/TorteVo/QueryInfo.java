package TorteVo;

/**
 * What a node tells of its query.
 */
public interface QueryInfo {
}
