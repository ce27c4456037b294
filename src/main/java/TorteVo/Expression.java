package TorteVo;

/** A node of the SQL tree: a column, a literal, a parameter, an operation or a condition. */
public abstract class Expression implements DeepCopyable {
  public boolean isConstant() {
    return false;
  }

  public SqlType getType() {
    return SqlType.anyType();
  }

  /** The value of a constant node; a null value otherwise. */
  public Value evaluate() {
    // Callers check isConstant() first; other nodes give a null value here.
    return Value.nullValue();
  }

  /**
   * Does nothing here; subclasses that hold children override it and copyTo.
   */
  protected void visitChild(Expression child) {
  }

  @Override
  public abstract Object clone();

  protected void copyTo(Expression copy) {
  }
}
