package TorteVo;

/** One side of a comparison as a query builder reads it: the column, or the value as text. */
public class FieldMatch {
  /**
   * Null when this side is a value.
   */
  public FieldRef field;
  public String value;
}
