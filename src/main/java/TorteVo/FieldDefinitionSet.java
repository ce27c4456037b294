package TorteVo;

/** The columns a DDL statement declares. */
public class FieldDefinitionSet {
  public final FieldDefinitionList fields;

  /**
   * keys and nullable are not kept.
   */
  public FieldDefinitionSet(FieldDefinitionList fields, boolean keys, boolean nullable) {
    this.fields = fields;
  }
}
