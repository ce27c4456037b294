package TorteVo;

/** A named parameter (e.g. @p1) whose value is bound when the statement runs. */
public final class ParameterReference extends Expression {
  private final String name;

  public ParameterReference(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /**
   * The name is an immutable String, so sharing it makes a full copy.
   */
  @Override
  public Object clone() {
    return new ParameterReference(name);
  }
}
