package TorteVo;

import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

/** Holds the schema profiles (by Schema name, any case) that a registry registers. */
public abstract class ProfileRegistry {
  /**
   * Static and shared by all registries. Names differing only in case map to one profile.
   */
  private static final Map<String, ProfileSettings> PROFILES = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  private final Hashtable<String, String> settings = new Hashtable<>();

  static {
    // Runs on first class load, so getProfile sees these profiles without any explicit call.
    new ODataRestRegistry().registerProfiles();
  }

  public abstract void registerProfiles();

  /** The folder of the profile's schema files. */
  protected abstract String getSchemaLocation();

  /**
   * An existing profile of the same name, in any case, is replaced.
   */
  protected void addProfile(String name, ProfileSettings profile) {
    PROFILES.put(name, profile);
  }

  /** The settings the registry reads ("schema": the schema folder). */
  public Hashtable<String, String> getSettings() {
    return settings;
  }

  /** The profile of that Schema, or null. */
  public static ProfileSettings getProfile(String schema) {
    return PROFILES.get(schema);
  }
}
