package TorteVo;

/** A token of SQL text; position is its 0-based offset. */
public final class Token {
  public static final int WORD = 0, QUOTED = 1, STRING = 2, NUMBER = 3, PARAM = 4, SYMBOL = 5, END = 6;
  /** The tokens that open and close a parenthesised list. */
  public static final Token OPEN_PAREN = new Token(SYMBOL, "(", -1);
  public static final Token CLOSE_PAREN = new Token(SYMBOL, ")", -1);

  public final int kind;
  public final String text;
  public final int position;

  public Token(int kind, String text, int position) {
    this.kind = kind;
    this.text = text;
    this.position = position;
  }

  /** A keyword or symbol of this text (any case); names and literals never match. */
  public boolean matches(String s) {
    return (kind == WORD || kind == SYMBOL) && text.equalsIgnoreCase(s);
  }

  public boolean isName() {
    return kind == WORD || kind == QUOTED;
  }
}
