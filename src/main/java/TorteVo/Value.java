package TorteVo;

/** A typed value that the SQL tree computes. */
public final class Value {
  private static final Value NULL = new Value(ValueType.NULL, null);
  private final ValueType type;
  private final Object value;
  private final String text;

  public Value(ValueType type, Object value) {
    this(type, value, null);
  }

  /** A value of a java.sql.Types code, with the text it shows (null: the value's own). */
  public Value(int sqlType, Object value, String text) {
    this(value == null ? ValueType.NULL : ValueType.of(sqlType), value, text);
  }

  private Value(ValueType type, Object value, String text) {
    this.type = value == null ? ValueType.NULL : type;
    this.value = value;
    this.text = text;
  }

  public static Value nullValue() {
    return NULL;
  }

  public ValueType getType() {
    return type;
  }

  public Object getObject() {
    return value;
  }

  public String asString(String defaultValue) {
    return value == null ? defaultValue : text != null ? text : value.toString();
  }
}
