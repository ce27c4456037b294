package TorteVo;

import java.util.Hashtable;

/** A provider's settings table read as connection settings. */
public class ConfigAdapter extends ConnectionInfo {
  public ConfigAdapter(Hashtable settings, String connectionString) {
    // The parent takes the connection string first, then the settings.
    super(connectionString, settings);
  }
}
