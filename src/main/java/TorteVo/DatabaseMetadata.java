package TorteVo;

/** The product and version of a provider's database. */
public class DatabaseMetadata extends DataRow {
  public DatabaseMetadata(String product, String version) {
    // These are read back by name, in any case, as product_name and product_version.
    put("PRODUCT_NAME", product);
    put("PRODUCT_VERSION", version);
  }
}
