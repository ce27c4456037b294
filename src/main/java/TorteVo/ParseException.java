package TorteVo;

/**
 * A script element that cannot be read: its tag, the reason and the line.
 */
public class ParseException extends SchemaException {
  public ParseException(String tag, String message, TemplateSource source) {
    // Without a source, the message is kept with no line suffix.
    super(tag, source == null ? message : message + " (line " + source.line + ")");
  }
}
