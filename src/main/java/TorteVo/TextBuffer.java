package TorteVo;

/** A text that is built up and cleared. */
final class TextBuffer {
  private final StringBuilder text = new StringBuilder();

  public void clear() {
    text.setLength(0);
  }

  public String getText() {
    return text.toString();
  }
}
