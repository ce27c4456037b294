package TorteVo;

/**
 * Marker type of the callbacks an archive reader is given as its source.
 */
public interface ArchiveCallback {
}
