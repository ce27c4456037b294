package TorteVo;

/** How a provider quotes identifiers (pattern, e.g. "[%s]") and marks a parameter. */
public class QuoteSettings {
  public final String pattern;
  public final String parameterMarker;
  public final char lead;
  public final char tail;

  public QuoteSettings(String pattern, String parameterMarker, boolean a, boolean b, boolean c, boolean d, boolean e) {
    this.pattern = pattern;
    this.parameterMarker = parameterMarker;
    this.lead = pattern.startsWith("%s") ? '\u0000' : pattern.charAt(0);
    this.tail = pattern.endsWith("%s") ? '\u0000' : pattern.charAt(pattern.length() - 1);
  }

  public String quote(String name) {
    return String.format(pattern, name);
  }

  public String unquote(String name) {
    boolean quoted = name != null && lead != '\u0000' && name.length() > 1 && name.charAt(0) == lead && name.charAt(name.length() - 1) == tail;
    return quoted ? name.substring(1, name.length() - 1) : name;
  }
}
