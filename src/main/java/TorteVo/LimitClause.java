package TorteVo;

/** LIMIT n / TOP n [OFFSET m]; n and m may be '?' parameters. */
public final class LimitClause implements DeepCopyable {
  private final Expression count;
  private final Expression offset;

  public LimitClause(Expression count, Expression offset) {
    this.count = count;
    this.offset = offset;
  }

  public Expression getCount() {
    return count;
  }

  public Expression getOffset() {
    return offset;
  }

  @Override
  public Object clone() {
    // The copy shares the count and offset expressions with this one; they are not copied.
    return new LimitClause(count, offset);
  }
}
