package TorteVo;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

/** The OAuth connection properties as request params, and the InitiateOAuth mode. */
public class OAuthSettings {
  /** The token values kept in the OAuthSettingsLocation file. */
  private static final String[] STORED = {"OAuthAccessToken", "OAuthRefreshToken", "OAuthExpiresIn", "OAuthTokenTimestamp"};

  /**
   * Sets token, refresh_token, client_id and client_secret from the OAuth connection properties.
   * Unless InitiateOAuth is OFF, a connection with no access token yet takes the token values it
   * was not given from the OAuthSettingsLocation file.
   */
  public static void load(ConnectionInfo settings, RequestParams params) throws ProcessingException {
    // With no OAuthSettingsLocation the path is empty, so isFile is false and nothing is loaded.
    File file = file(settings, "OAuthSettingsLocation");
    if (getInitiateMode(settings) != 0 && PlatformUtil.isEmpty(settings.get("OAuthAccessToken")) && file.isFile()) {
      Properties stored = new Properties();
      try (FileReader in = new FileReader(file)) {
        stored.load(in);
      } catch (IOException e) {
        throw ErrorUtil.wrap(e);
      }
      for (String name : STORED) {
        // Values the connection was given win over stored ones.
        if (PlatformUtil.isEmpty(settings.get(name))) {
          settings.setSetting(name, stored.getProperty(name));
        }
      }
    }
    String[][] names = {{"token", "OAuthAccessToken"}, {"refresh_token", "OAuthRefreshToken"}, {"client_id", "OAuthClientId"}, {"client_secret", "OAuthClientSecret"}};
    for (String[] n : names) {
      // An empty property leaves whatever value the params already had.
      if (!PlatformUtil.isEmpty(settings.get(n[1]))) {
        params.set(n[0], settings.get(n[1]));
      }
    }
  }

  /** Writes the connection's token values to the OAuthSettingsLocation file (plain text). */
  public static void save(ConnectionInfo settings) throws ProcessingException {
    // The file is rewritten whole; empty values are not written.
    Properties stored = new Properties();
    for (String name : STORED) {
      if (!PlatformUtil.isEmpty(settings.get(name))) {
        stored.setProperty(name, settings.get(name));
      }
    }
    File file = file(settings, "OAuthSettingsLocation");
    // With no location nothing is written, and the tokens live in the settings only.
    if (file.getPath().isEmpty()) {
      return;
    }
    try {
      if (file.getParentFile() != null) {
        // If the folders cannot be made, the FileWriter below fails with an IOException.
        file.getParentFile().mkdirs();
      }
      try (FileWriter out = new FileWriter(file)) {
        stored.store(out, "OAuth tokens");
      }
    } catch (IOException e) {
      throw ErrorUtil.wrap(e);
    }
  }

  /** The file or folder a location property (OAuthSettingsLocation, CacheLocation) names; %APPDATA% stands for the user's application data folder. */
  static File file(ConnectionInfo settings, String location) {
    // Without APPDATA the user's home folder is used. Backslashes become slashes after the
    // replacement, so this also applies inside that folder's path.
    String appData = PlatformUtil.coalesce(System.getenv("APPDATA"), System.getProperty("user.home"));
    return new File(Settings.valueOrDefault(settings.get(location), "").replace("%APPDATA%", appData).replace('\\', '/'));
  }

  /** InitiateOAuth: 0 for OFF, 1 for GETANDREFRESH, 2 for REFRESH. */
  public static int getInitiateMode(ConnectionInfo settings) {
    String mode = Settings.valueOrDefault(settings.get("InitiateOAuth"), "OFF");
    // The match ignores case; any other value counts as OFF.
    return mode.equalsIgnoreCase("REFRESH") ? 2 : mode.equalsIgnoreCase("GETANDREFRESH") ? 1 : 0;
  }
}
