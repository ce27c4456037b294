package TorteVo;

/** How ReaderCore splits the text. */
public final class ReaderOptions {
  /** Whether "double quotes" enclose a name (else a string literal). */
  public boolean quotedNames = true;
}
