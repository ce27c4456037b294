package TorteVo;

/** The options of profiles that take full SQL: the conditions the server may be asked for. */
public class SqlProfileSettings {
  /**
   * Every profile this is applied to gets the same default criteria.
   */
  public static void apply(ProfileSettings settings) {
    settings.set(ProfileOption.SQLCapabilityCriteria, SqlCapabilities.DEFAULT_CRITERIA);
  }
}
