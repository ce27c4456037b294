package TorteVo;

/**
 * A native type of a provider's type table: its name, JDBC type (and the standard JDBC type a
 * vendor code stands for), largest size, the text that creates a column of it ({0} the size or
 * precision, {1} the scale) and the defaults for those.
 */
public class DataTypeInfo {
  public String typeName;
  /**
   * baseType is left at 0 by the JDBC type reader.
   */
  public int dataType;
  public int baseType;
  public int precision;
  public String createFormat;
  public String createParams;
  public String localTypeName;
  public boolean fixedSize;
  public boolean searchable;
  /**
   * Default size and scale as text; with no size and no default precision, the bare type name is
   * used.
   */
  public String defaultPrecision;
  public String defaultScale;
  public String[] aliases;
}
