package TorteVo;

/** The table and column attributes a profile lists. */
public class MetadataSettings {
  private MetadataFields tables;
  private MetadataFields columns;

  public static MetadataSettings builder() {
    return new MetadataSettings();
  }

  public MetadataSettings tables(MetadataFields fields) {
    tables = fields;
    return this;
  }

  public MetadataSettings columns(MetadataFields fields) {
    columns = fields;
    return this;
  }

  public MetadataSettings build() {
    return this;
  }

  public MetadataFields getTables() {
    return tables;
  }

  public MetadataFields getColumns() {
    return columns;
  }
}
