package TorteVo;

/** The OAuth connection properties as request params, and the InitiateOAuth mode. */
public class OAuthSettings {
  /** Sets token, refresh_token, client_id and client_secret from the OAuth connection properties. */
  public static void load(ConnectionInfo settings, RequestParams params) {
    String[][] names = {{"token", "OAuthAccessToken"}, {"refresh_token", "OAuthRefreshToken"}, {"client_id", "OAuthClientId"}, {"client_secret", "OAuthClientSecret"}};
    for (String[] n : names) {
      if (!PlatformUtil.isEmpty(settings.get(n[1]))) {
        params.set(n[0], settings.get(n[1]));
      }
    }
  }

  /** InitiateOAuth: 0 for OFF, 1 for GETANDREFRESH, 2 for REFRESH. */
  public static int getInitiateMode(ConnectionInfo settings) {
    String mode = Settings.valueOrDefault(settings.get("InitiateOAuth"), "OFF");
    return mode.equalsIgnoreCase("REFRESH") ? 2 : mode.equalsIgnoreCase("GETANDREFRESH") ? 1 : 0;
  }
}
