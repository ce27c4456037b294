package TorteVo;

/** A provider's options. */
public class DriverOptions {
  /**
   * False unless a caller sets it.
   */
  public boolean useCustomTypes;
}
