package TorteVo;

/** A constant of the SQL text: string, number, boolean or NULL. */
public final class Literal extends Expression {
  private final ValueType type;
  private final Object value;

  public Literal(ValueType type, Object value) {
    this.type = type;
    this.value = value;
  }

  @Override
  public boolean isConstant() {
    return true;
  }

  @Override
  public Value evaluate() {
    // Each call returns a new Value.
    return new Value(type, value);
  }

  @Override
  public Object clone() {
    // Both fields are final, so the instance is shared rather than copied.
    return this;
  }
}
