package TorteVo;

/** Settings of SQL rendering: the quote around names. */
final class Environment {
  /**
   * The double quote is the SQL standard's quote for names.
   */
  static final Environment DEFAULT = new Environment('"');
  final char quote;

  Environment(char quote) {
    this.quote = quote;
  }

  /**
   * Gives a separate instance with the same quote.
   */
  Environment copy() {
    return new Environment(quote);
  }
}
