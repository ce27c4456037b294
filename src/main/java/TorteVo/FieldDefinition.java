package TorteVo;

/** A column as a DDL statement declares it: name, type, and size and scale where given. */
public class FieldDefinition {
  public String name;
  public String type;
  public String size;
  public String scale;

  public static FieldDefinition fromField(FieldRef field) {
    FieldDefinition definition = new FieldDefinition();
    definition.name = field.getName();
    definition.type = field.getType();
    // A size of zero or less means none was given; null keeps the parentheses out of getTypeText.
    definition.size = field.getSize() > 0 ? String.valueOf(field.getSize()) : null;
    definition.scale = field.getScale() > 0 ? String.valueOf(field.getScale()) : null;
    return definition;
  }

  /** type, type(size) or type(size,scale). */
  public String getTypeText() {
    // E.g. decimal, 10, 2 gives "decimal(10,2)"; a scale without a size is dropped.
    return type + (size == null ? "" : "(" + size + (scale == null ? "" : "," + scale) + ")");
  }
}
