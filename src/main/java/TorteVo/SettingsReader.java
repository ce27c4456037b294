package TorteVo;

/**
 * Reads the options of a host's connection string (key=value;...), by any spelling of the key.
 */
public class SettingsReader {
  private final java.util.Hashtable values = new java.util.Hashtable();

  public SettingsReader(String connectionString) {
    try {
      java.util.Hashtable parsed = ConnectionStringParser.parse(connectionString);
      for (Object key : parsed.keySet()) {
        // Keys are stored normalized, so get finds any spelling. If one key appears in two
        // spellings, only one value survives.
        values.put(ConnectionInfo.normalize((String)key), parsed.get(key));
      }
    } catch (ProcessingException e) {
      // an unreadable string gives no options
    }
  }

  public String get(String name) {
    return (String)values.get(ConnectionInfo.normalize(name));
  }
}
