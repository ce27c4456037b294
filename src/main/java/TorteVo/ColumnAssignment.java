package TorteVo;

/** A column and the value written into it. */
public class ColumnAssignment {
  public final String column;
  public final Expression value;

  /**
   * Both fields are final, so a pair never changes once built.
   */
  public ColumnAssignment(String column, Expression value) {
    this.column = column;
    this.value = value;
  }
}
