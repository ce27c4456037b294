/*
 * The node for an IN list. It holds the items in their written order.
 */
package TorteVo;

/** The parenthesised list on the right of IN. */
public final class ExpressionList extends Expression {
  private final NodeList<Expression> items;

  public ExpressionList(NodeList<Expression> items) {
    this.items = items;
  }

  public NodeList<Expression> getItems() {
    return items;
  }

  /**
   * Each item is cloned as well, so changes to the copy's nodes never reach this list.
   */
  @Override
  public Object clone() {
    NodeList<Expression> copy = new NodeList<>();
    for (Expression e : items) {
      copy.add((Expression) e.clone());
    }
    return new ExpressionList(copy);
  }
}
