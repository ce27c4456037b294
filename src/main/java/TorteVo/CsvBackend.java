package TorteVo;

/** The database a CSV provider hands its work to: a JDBC provider set from the CSV settings. */
public class CsvBackend extends DriverBase {
  public CsvBackend(ConnectionInfo properties) {
    super(properties);
  }

  public void setConfig(ConfigAdapter config) {
    // Replaces the settings object, so setFilePath later writes into config.
    this.connectionContext = config;
  }

  /** The file the data is kept in. */
  public void setFilePath(String path) {
    connectionContext.setSetting("CacheLocation", path);
  }
}
