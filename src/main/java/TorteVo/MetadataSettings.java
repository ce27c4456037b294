package TorteVo;

/** The table and column attributes a profile lists (nothing reads them yet). */
public class MetadataSettings {
  public static MetadataSettings builder() {
    return new MetadataSettings();
  }

  /**
   * Nothing is stored; this returns itself so calls can chain.
   */
  public MetadataSettings tables(MetadataFields fields) {
    return this;
  }

  public MetadataSettings columns(MetadataFields fields) {
    return this;
  }

  public MetadataSettings build() {
    return this;
  }
}
