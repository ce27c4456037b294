package TorteVo;

/** A column with the expression that gives its value: col = expr of UPDATE SET and EXEC. */
public final class ColumnExpression extends ColumnRef {
  private final Expression expression;

  public ColumnExpression(TableRef table, String name, Expression expression) {
    super(table, name);
    this.expression = expression;
  }

  public Expression getExpression() {
    return expression;
  }

  @Override
  public boolean isExpression() {
    // A null expression makes this read as a plain column reference.
    return expression != null;
  }

  @Override
  public Object clone() {
    // The expression is cloned deeply; the table reference is shared with the original.
    return new ColumnExpression(getTable(), getName(), expression == null ? null : (Expression) expression.clone());
  }
}
