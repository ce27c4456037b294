/*
 * Hands out one ConnectionInfo per open call; with pooling enabled, it reuses the first info built
 * for an identical connection string, held by the single shared INSTANCE.
 */
package TorteVo;

import java.util.Hashtable;

/**
 * Opens connection settings. With UseConnectionPooling=true, connections with the same connection
 * string share one ConnectionInfo.
 */
public class ConnectionManager {
  private static final ConnectionManager INSTANCE = new ConnectionManager();
  private final Hashtable<String, ConnectionInfo> pooled = new Hashtable<>();

  public static ConnectionManager getInstance() {
    return INSTANCE;
  }

  public Object find(String connectionString) {
    return pooled.get(connectionString);
  }

  public Object open(String appName, String connectionString, Hashtable properties, Hashtable raw) {
    // Any pooled entry is returned as is, even when this call's properties differ or turn pooling
    // off.
    ConnectionInfo info = pooled.get(connectionString);
    if (info == null) {
      info = new ConnectionInfo(connectionString, properties);
      if (PlatformUtil.parseBoolean((String) properties.get("useconnectionpooling"), false)) {
        pooled.put(connectionString, info);
      }
    }
    return info;
  }
}
