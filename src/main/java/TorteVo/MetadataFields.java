package TorteVo;

import java.util.ArrayList;
import java.util.List;

/** The attributes a profile lists for tables or columns, besides the default ones if asked. */
public class MetadataFields {
  private boolean includeDefaults;
  private final List<String> names = new ArrayList<>();

  public static MetadataFields builder() {
    return new MetadataFields();
  }

  public MetadataFields includeDefaults(boolean include) {
    includeDefaults = include;
    return this;
  }

  public MetadataFields add(String name) {
    names.add(name);
    return this;
  }

  public MetadataFields build() {
    return this;
  }

  public boolean isIncludeDefaults() {
    return includeDefaults;
  }

  public List<String> getNames() {
    return names;
  }
}
