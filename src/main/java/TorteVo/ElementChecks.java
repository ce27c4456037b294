package TorteVo;

/**
 * Checks on where an element stands in a script.
 */
public class ElementChecks {
  public static void verifyParent(TemplateSource parent) throws ParseException {
    // Only a null parent fails, that is, an element at the top of the script.
    if (parent == null) {
      throw new ParseException("script", "The element must be within another element.", null);
    }
  }
}
