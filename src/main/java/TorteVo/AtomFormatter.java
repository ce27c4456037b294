package TorteVo;

/**
 * The atom format: an Atom feed with an entry per row.
 */
public class AtomFormatter extends XmlFormatter {
  public AtomFormatter() {
    // Each row becomes an entry element inside a feed in the Atom namespace.
    super("<feed xmlns=\"http://www.w3.org/2005/Atom\">", "entry", "</feed>");
  }
}
