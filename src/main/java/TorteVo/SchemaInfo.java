package TorteVo;

/** A schema of a provider's database. */
public class SchemaInfo extends DataRow {
  /**
   * TABLE_CATALOG and TABLE_SCHEM are the column names JDBC getSchemas uses.
   */
  public SchemaInfo(String catalog, String schema, String remarks) {
    put("TABLE_CATALOG", catalog);
    put("TABLE_SCHEM", schema);
    put("REMARKS", remarks);
  }
}
