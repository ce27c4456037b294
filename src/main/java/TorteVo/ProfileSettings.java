/*
 * Maps each ProfileOption to one untyped value; setting an option again replaces it, and an unset
 * option reads as null.
 */
package TorteVo;

import java.util.EnumMap;

/** The options of one schema profile. */
public class ProfileSettings {
  private final EnumMap<ProfileOption, Object> options = new EnumMap<>(ProfileOption.class);

  public void set(ProfileOption option, Object value) {
    options.put(option, value);
  }

  public Object get(ProfileOption option) {
    return options.get(option);
  }
}
