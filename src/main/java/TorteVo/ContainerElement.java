package TorteVo;

/**
 * An element that takes some of its children over when the script is read.
 */
public interface ContainerElement {
  /**
   * May throw ParseException to reject a child it cannot take.
   */
  void addChild(TemplateSource child) throws ParseException;
}
