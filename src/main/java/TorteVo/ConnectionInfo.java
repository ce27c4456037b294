package TorteVo;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.http.HttpClient;
import java.util.Hashtable;

/**
 * The settings of one connection: the merged connection properties (caller's values over the
 * table's defaults), keyed by lower-case name without spaces or underscores.
 */
public class ConnectionInfo {
  private final String connectionString;
  private final Hashtable properties;
  private ConnectionLog log;

  public ConnectionInfo(String connectionString, Hashtable properties) {
    this.connectionString = connectionString;
    this.properties = properties;
  }

  public String getConnectionString() {
    return connectionString;
  }

  /** The merged value of a property by any spelling of its name, or null. */
  public String get(String name) {
    Object value = getObject(name);
    return value == null ? null : value.toString();
  }

  public Object getObject(String name) {
    return properties.get(normalize(name));
  }

  public Hashtable getProperties() {
    return properties;
  }

  /** The connection's log; it writes nothing until the connection opens it. */
  public ConnectionLog getLog() {
    if (log == null) {
      // An empty property table has no Logfile, so this log writes nothing.
      log = ConnectionLog.open(new Hashtable<String, String>());
    }
    return log;
  }

  public void setLog(ConnectionLog log) {
    this.log = log;
  }

  /**
   * One client for every connection without a proxy; it follows redirects except from HTTPS to
   * HTTP.
   */
  private static final HttpClient SHARED_CLIENT = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build();
  /**
   * Per-connection values, read and written through ConnectionStringParser.get, put and remove.
   */
  final Hashtable<String, Object> cache = new Hashtable<>();

  /** The object that requests of this connection synchronize on and its cached state hangs on. */
  public Object getLock() {
    // The settings object itself, so pooled connections sharing one ConnectionInfo also share this
    // lock.
    return this;
  }

  /** What requests of this connection are sent through: its HTTP client and its log. */
  public Object getTransport() {
    return this;
  }

  private HttpClient client;

  /** The connection's HTTP client; with ProxyServer given, it sends every request through ProxyServer:ProxyPort. */
  public HttpClient getHttpClient() {
    if (client == null) {
      // Built once per connection, with ProxyPort defaulting to 80; changing ProxyServer after the
      // first call has no effect.
      client = PlatformUtil.isEmpty(get("ProxyServer")) ? SHARED_CLIENT : HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL)
          .proxy(ProxySelector.of(new InetSocketAddress(get("ProxyServer"), getInt("ProxyPort", 80)))).build();
    }
    return client;
  }

  public int getInt(String name, int defaultValue) {
    return PlatformUtil.parseInt(get(name), defaultValue);
  }

  public boolean getBoolean(String name, boolean defaultValue) {
    return PlatformUtil.parseBoolean(get(name), defaultValue);
  }

  /** Sets a value for the rest of the connection (e.g. "_cookie", the session's cookie). */
  @SuppressWarnings("unchecked")
  public void setSetting(String name, String value) {
    if (value == null) {
      // A null value removes the key, so get returns null afterwards.
      properties.remove(normalize(name));
    } else {
      properties.put(normalize(name), value);
    }
  }

  public ConnectionManager getConnectionManager() {
    return ConnectionManager.getInstance();
  }

  /** The connection's #temp tables. */
  public TempStore getTempStore() {
    // A new TempStore on every call.
    return new TempStore(this);
  }

  /** Notes in the log that an operation reaches the disk (kind "diskio"). */
  public void checkAccess(String kind, String operation) {
    getLog().log(2, "INFO", kind + " access by " + operation);
  }

  static String normalize(String name) {
    String key = name.replace(" ", "").toLowerCase();
    // "Proxy Server" and "proxy_server" both give "proxyserver", and "_cookie" gives "cookie";
    // only "_persist_" keys keep their underscores.
    return key.startsWith("_persist_") ? key : key.replace("_", "");
  }
}
