package TorteVo;

/** left op right; IN has an ExpressionList on the right, IS [NOT] NULL none. */
public final class ComparisonExpression extends Expression {
  private final Expression left;
  private final ComparisonOperator operator;
  private final Expression right;

  public ComparisonExpression(Expression left, ComparisonOperator operator, Expression right) {
    this.left = left;
    this.operator = operator;
    this.right = right;
  }

  public Expression getLeft() {
    return left;
  }

  public ComparisonOperator getOperator() {
    return operator;
  }

  public Expression getRight() {
    return right;
  }

  /** The operator as SQL text. */
  public String getText() {
    return operator.text;
  }

  @Override
  public Object clone() {
    // left must not be null; right is null for IS [NOT] NULL, and then stays null in the copy.
    return new ComparisonExpression((Expression) left.clone(), operator, right == null ? null : (Expression) right.clone());
  }
}
