package TorteVo;

/**
 * The base of the value sources.
 */
public interface SourceBase {
}
