package TorteVo;

/** The kinds of a provider's warnings. */
public enum NoticeType {
  FEATURE_DISABLED("Feature disabled");

  /**
   * The key that describe looks up in Messages.
   */
  private final String text;

  NoticeType(String text) {
    this.text = text;
  }

  public String describe(String language) {
    return Messages.get(text);
  }
}
