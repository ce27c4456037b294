package TorteVo;

/** The operators of a ComparisonExpression and the SQL text of each. */
public enum ComparisonOperator {
  EQUAL("="), NOT_EQUAL("<>"), BIGGER(">"), BIGGER_EQUAL(">="), SMALLER("<"), SMALLER_EQUAL("<="), LIKE("LIKE"),
  IN("IN"), IS_NULL("IS NULL"), IS_NOT_NULL("IS NOT NULL");

  /**
   * IS NULL and IS NOT NULL take no right operand after this text.
   */
  public final String text;

  ComparisonOperator(String text) {
    this.text = text;
  }
}
