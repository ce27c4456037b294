package TorteVo;

/**
 * The dsdefault format: an items element with an item per row.
 */
public class DefaultFormatter extends XmlFormatter {
  public DefaultFormatter() {
    // Opening text, the element name for each row, then the closing text.
    super("<items>", "item", "</items>");
  }
}
