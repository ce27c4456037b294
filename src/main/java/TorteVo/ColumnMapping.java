package TorteVo;

/** A column's value in an INSERT or UPDATE, with the JSON names it is selected and written by. */
public class ColumnMapping {
  public String selectName;
  public String updateName;
  public String value;
  public int valueType = ValueKind.SCALAR;
}
