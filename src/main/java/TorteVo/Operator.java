package TorteVo;

/** Arithmetic and text operators of BinaryExpression. */
public enum Operator {
  /**
   * CONCAT is the text operator, BitwiseAND the bitwise one, the rest arithmetic.
   */
  PLUS, MINUS, MULTIPLY, DIVIDE, MODULUS, CONCAT, BitwiseAND
}
