package TorteVo;

/** AND / OR of two conditions, or NOT of the right one (left is null). */
public final class BinaryCondition extends Expression {
  private final Expression left;
  private final LogicalOperator operator;
  private final Expression right;

  public BinaryCondition(Expression left, LogicalOperator operator, Expression right) {
    this.left = left;
    this.operator = operator;
    this.right = right;
  }

  public Expression getLeft() {
    return left;
  }

  public LogicalOperator getOperator() {
    return operator;
  }

  public Expression getRight() {
    return right;
  }

  @Override
  public Object clone() {
    // left may be null, as it is for NOT. right is always cloned, so it must not be null.
    return new BinaryCondition(left == null ? null : (Expression) left.clone(), operator, (Expression) right.clone());
  }
}
