package TorteVo;

/** How PlatformUtil.applyMasking adds the response paths to a request's params. */
public enum ParamMode {
  /**
   * The mode that callers pass to PlatformUtil.applyMasking.
   */
  MASKED
}
