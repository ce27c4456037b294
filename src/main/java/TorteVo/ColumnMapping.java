package TorteVo;

/** A column's value in an INSERT or UPDATE, with the JSON names it is selected and written by. */
public class ColumnMapping {
  public String selectName;
  public String updateName;
  public String value;
  public int valueType = ValueKind.SCALAR;

  public ColumnMapping() {
  }

  /** The value of the column, written at its internal name plus "/value" as its type says. */
  public ColumnMapping(FieldRef column, String value) {
    selectName = updateName = column.get("other:internalcolumnname") + "/value";
    this.value = value;
    valueType = ConnectionStringParser.resolveValueType(column.getType(), ValueKind.SCALAR);
  }
}
