package TorteVo;

/**
 * Root marker type of frames.
 */
public interface BaseFrame {
}
