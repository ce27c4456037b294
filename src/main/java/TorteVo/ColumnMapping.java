package TorteVo;

/** A column's value in an INSERT or UPDATE, with the JSON names it is selected and written by. */
public class ColumnMapping {
  public String selectName;
  public String updateName;
  public String value;
  public int valueType = ValueKind.SCALAR;

  public ColumnMapping() {
  }

  /** The value of a column, selected and written at the value path of its internal name. */
  public ColumnMapping(FieldRef column, String value) {
    // Both names get one path, e.g. "Amount/value" for a column whose internal name is Amount.
    selectName = updateName = PlatformUtil.coalesce(column.get("other:internalcolumnname"), column.getName()) + "/value";
    this.value = value;
    // Numeric and boolean column types map to NUMBER or BOOLEAN; any other type stays SCALAR.
    valueType = ConnectionStringParser.resolveValueType(column.getType(), ValueKind.SCALAR);
  }
}
