package TorteVo;

/** A column reference of a query with the expression that replaces it, if any. */
public class FieldExpr {
  private final Object expression;
  private final Object replacement;

  /**
   * replacement is null when nothing replaces the column.
   */
  public FieldExpr(Object expression, Object replacement) {
    this.expression = expression;
    this.replacement = replacement;
  }

  public Object getExpression() {
    return expression;
  }

  public Object getReplacement() {
    return replacement;
  }
}
