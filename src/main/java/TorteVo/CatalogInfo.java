package TorteVo;

/** A catalog of a provider's database. */
public class CatalogInfo extends DataRow {
  public CatalogInfo(String catalog, String remarks) {
    // TABLE_CAT is the JDBC column name for a catalog.
    put("TABLE_CAT", catalog);
    put("REMARKS", remarks);
  }
}
