package TorteVo;

/**
 * Something an observer can be attached to.
 */
public interface Attachable {
}
