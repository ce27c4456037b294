package TorteVo;

/**
 * A platform hook that fails.
 */
public class PlatformException extends Exception {
  /**
   * Carries only a message, with no cause and no code.
   */
  public PlatformException(String message) {
    super(message);
  }
}
