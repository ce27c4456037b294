package TorteVo;

/** A value that a provider's database cannot hold. */
public class DataConversionException extends Exception {
  public DataConversionException(String message) {
    // Only the message is kept; no cause is attached.
    super(message);
  }
}
