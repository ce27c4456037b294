package TorteVo;

/** A join of a table reference; the parser reads no joins yet. */
public final class JoinClause implements DeepCopyable {
  @Override
  public Object clone() {
    // A JoinClause holds no state, so a new instance is a full copy.
    return new JoinClause();
  }
}
