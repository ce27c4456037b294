package TorteVo;

/** How ReaderWrapper.formatValue writes a literal. */
public final class FormatOptions {
  /**
   * The single quote is SQL's string literal quote.
   */
  public char quote = '\'';
}
