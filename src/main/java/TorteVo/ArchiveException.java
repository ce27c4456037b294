package TorteVo;

/**
 * Error of an archive component.
 */
public class ArchiveException extends Exception {
    /**
     * The cause may be null, as it is when raise creates the exception.
     */
    public ArchiveException(String message, Throwable cause) {
        super(message, cause);
    }
}
