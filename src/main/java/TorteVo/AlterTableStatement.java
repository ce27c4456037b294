/*
 * Builds the SQL text of an ALTER TABLE statement from its own field list, with no parse context
 * behind it. Its query text comes from the table reference and fields rather than from parsed SQL.
 */
package TorteVo;

/** ALTER TABLE that adds columns (add) or sets the type of existing ones. */
public class AlterTableStatement extends BaseStatement {
  private final boolean add;
  private final FieldDefinitionSet fields;

  public AlterTableStatement(boolean add, FieldDefinitionSet fields) {
    // No parse context is kept, so the statement's text has to come from the getQuery override
    // below.
    super(null);
    this.add = add;
    this.fields = fields;
  }

  @Override
  public String getQuery() {
    // setTable must have been called first, or tableRef is null here.
    StringBuilder sql = new StringBuilder("ALTER TABLE ").append(tableRef.qualifiedName());
    for (FieldDefinition field : fields.fields) {
      // The clauses are joined with no commas. For example, add=true with fields Qty and Cost
      // gives "ALTER TABLE t ADD Qty <type> ADD Cost <type>".
      sql.append(add ? " ADD " + field.name + " " : " ALTER COLUMN " + field.name + " SET DATA TYPE ").append(field.getTypeText());
    }
    return sql.toString();
  }

  @Override
  public Object clone() {
    // The copy shares the same FieldDefinitionSet; copyFrom then clones the table reference,
    // columns and WHERE.
    AlterTableStatement copy = new AlterTableStatement(add, fields);
    copy.copyFrom(this);
    return copy;
  }
}
