package TorteVo;

/** The operators of a BinaryCondition; Not has only a right side. */
public enum LogicalOperator {
  And, Or, Not
}
