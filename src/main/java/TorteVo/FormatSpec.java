package TorteVo;

/** A format that ServicePair carries. */
public final class FormatSpec {
  private final String pattern;

  public FormatSpec(String pattern) {
    // The pattern is kept as given.
    this.pattern = pattern;
  }

  public String getPattern() {
    return pattern;
  }
}
