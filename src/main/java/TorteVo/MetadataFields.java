package TorteVo;

/** The attributes a profile lists for tables or columns, besides the default ones if asked (nothing reads them yet). */
public class MetadataFields {
  public static MetadataFields builder() {
    return new MetadataFields();
  }

  public MetadataFields includeDefaults(boolean include) {
    // Nothing is stored; this returns itself so calls can chain.
    return this;
  }

  public MetadataFields add(String name) {
    return this;
  }

  public MetadataFields build() {
    return this;
  }
}
