/*
 * An immutable name and value pair read from a script element.
 */
package TorteVo;

/**
 * An attribute of a script element.
 */
public class Attribute {
  private final String name;
  private final String value;

  public Attribute(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }
}
