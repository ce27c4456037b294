package TorteVo;

/** A table or view of a provider's database. */
public class TableInfo extends DataRow {
  public TableInfo(String catalog, String schema, String table, boolean isTable) {
    put("TABLE_CAT", catalog);
    put("TABLE_SCHEM", schema);
    put("TABLE_NAME", table);
    // Anything that is not a table is written as a VIEW.
    put("TABLE_TYPE", isTable ? "TABLE" : "VIEW");
  }
}
