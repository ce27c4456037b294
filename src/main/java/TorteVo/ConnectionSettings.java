/*
 * Builds a connection's session, query processor and connector from a connection string, then
 * opens result streams that carry per-request attributes and proxy settings taken from that
 * string. The constructor reads options from the connection string and from OutputSettings and
 * writes them into static fields, so the last instance constructed sets them for the whole
 * process. open creates a ResponseContext, and applyInputs loads caller inputs into that context's
 * "_input" item before preparing it. The static registry and slot vectors are shared by every
 * instance.
 */
package TorteVo;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class ConnectionSettings
{
  /**
   * Static and rewritten by each constructor call: set true when use_native_java_caller is "true"
   * in any case, or when the platform is google_app_engine.
   */
  public static boolean useNativeJavaCaller = false;
  
  public static String userName = "";
  
  public static String password = "";
  
  public static String database = "";
  
  public static String server = "";
  
  public static String schema = "";
  
  public static String charset = "";
  
  public static String locale = "";
  
  public static String logFile = "";
  
  public static String trace = "";
  
  /**
   * Defaults to true, and the constructor changes it only when parse_querystring_for_post_request
   * is given and non-empty.
   */
  public static boolean parseQueryStringForPost = true;
  
  private static Set cache = null;
  
  private File[] files = null;
  
  public static String platform = "Java";
  
  private String connectionString = null;
  
  private String settingsPath = null;
  
  private QueryProcessor queryBuilder = null;
  
  private Session session = null;
  
  /**
   * Copied into each opened context's settings by open.
   */
  private String serialNo = "INVALID_UNDEFINED_SNO";
  
  private int counter = 0;
  
  private Connector connector = null;
  
  private static Hashtable registry = new Hashtable();
  
  private static Vector typeSlots = new Vector();
  
  private static Vector columnSlots = new Vector();
  
  private static Vector indexSlots = new Vector();
  
  public ConnectionSettings(String connectionString, String settingsPath)
    throws ProcessingException
  {
    // A null connection string is stored as empty, so the SettingsReader here and in open gets a
    // non-null string.
    if (connectionString == null) {
      this.connectionString = "";
    } else {
      this.connectionString = connectionString;
    }
    this.settingsPath = settingsPath;
    // The session takes this instance, the query processor takes the session and the connector
    // takes the processor, so these objects are built in this order.
    SettingsReader settingsReader = new SettingsReader(this.connectionString);
    session = new Session(this);
    queryBuilder = new QueryProcessor(session);
    connector = new DefaultConnector(null, queryBuilder);
    // The connection-string value is passed to coalesce ahead of the OutputSettings value;
    // equalsIgnoreCase makes any case of "true" enable the flag, while anything else, including
    // null, clears it.
    useNativeJavaCaller = "true".equalsIgnoreCase(PlatformUtil.coalesce(settingsReader.get("use_native_java_caller"), OutputSettings.get("use_native_java_caller")));
    String platformName = PlatformUtil.coalesce(settingsReader.get("platform"), OutputSettings.get("platform"));
    if (platformName != null)
    {
      // This check runs after the flag above is read, so google_app_engine forces the native
      // caller on even when use_native_java_caller says false.
      if (platformName.equalsIgnoreCase("google_app_engine")) {
        useNativeJavaCaller = true;
      }
      platform = platformName;
    }
    String managedSecurity = PlatformUtil.coalesce(settingsReader.get("use_managed_security_api"), OutputSettings.get("use_managed_security_api"));
    if (!PlatformUtil.isEmpty(managedSecurity))
    {
      // The value is written into a ConfigFile and read back as a boolean with false as the
      // fallback; any result other than true switches that ConfigFile to mode 1.
      ConfigFile configFile = new ConfigFile();
      configFile.config("UseManagedSecurityAPI=" + managedSecurity);
      if (!PlatformUtil.parseBoolean(configFile.config("UseManagedSecurityAPI"), false)) {
        configFile.setMode(1);
      }
    }
    String parseQueryString = PlatformUtil.coalesce(settingsReader.get("parse_querystring_for_post_request"), OutputSettings.get("parse_querystring_for_post_request"));
    if (!PlatformUtil.isEmpty(parseQueryString)) {
      parseQueryStringForPost = PlatformUtil.parseBoolean(parseQueryString, true);
    }
  }
  
  public Connector getConnector()
  {
    return connector;
  }
  
  public String getConnectionString()
  {
    return connectionString;
  }
  
  public QueryProcessor getQueryBuilder()
  {
    return queryBuilder;
  }
  
  public Session getSession()
  {
    return session;
  }
  
  public DataStore open(RequestSource source, OutputStream outputStream, OutputStream secondaryStream, TypeResolver resolver, int mode)
  {
    ResponseContext context = new ResponseContext(this, source, outputStream, secondaryStream, resolver, mode);
    RequestContext requestContext = RequestHolder.current();
    // Mode 8, or running with no current request, skips the meta link and the HTTP method and
    // user-agent attributes.
    if ((requestContext != null) && (requestContext.getRequest() != null) && (mode != 8))
    {
      addMetaLinks(context);
      String method = requestContext.getRequest().getMethod().toLowerCase();
      String overrideMethod = requestContext.getRequest().getHeader("X-HTTP-Method");
      // X-HTTP-Method is honoured only on POST: a POST carrying X-HTTP-Method: MERGE records
      // "merge", while a GET with the same header records "get".
      if ((method.equalsIgnoreCase("post")) && (overrideMethod != null)) {
        context.getAttributes().set("data:httpmethod", overrideMethod.toLowerCase());
      } else {
        context.getAttributes().set("data:httpmethod", method.toLowerCase());
      }
      String userAgent = requestContext.getRequest().getHeader("User-Agent");
      if (userAgent != null) {
        context.getAttributes().set("data:useragent", userAgent.toLowerCase());
      }
    }
    context.settings.settingsPath = settingsPath;
    SettingsReader settingsReader = new SettingsReader(connectionString);
    String proxyServer = settingsReader.get("proxy_server");
    // Each proxy and SSL key is copied only when the reader returns a value for it; otherwise the
    // context keeps its own setting.
    if (proxyServer != null) {
      context.settings.proxyServer = proxyServer;
    }
    String proxyPort = settingsReader.get("proxy_port");
    if (proxyPort != null) {
      context.settings.proxyPort = proxyPort;
    }
    String proxyUser = settingsReader.get("proxy_user");
    if (proxyUser != null) {
      context.settings.proxyUser = proxyUser;
    }
    String proxyPassword = settingsReader.get("proxy_password");
    if (proxyPassword != null) {
      context.settings.proxyPassword = proxyPassword;
    }
    String proxySsl = settingsReader.get("proxy_ssl");
    if (proxySsl != null) {
      context.settings.proxySsl = proxySsl;
    }
    String proxyAuthScheme = settingsReader.get("proxy_authscheme");
    if (proxyAuthScheme != null) {
      context.settings.proxyAuthScheme = proxyAuthScheme;
    }
    String proxyAuto = settingsReader.get("proxy_auto");
    if (proxyAuto != null) {
      context.settings.proxyAuto = proxyAuto;
    }
    String sslProtocols = settingsReader.get("ssl_enabled_protocols");
    if (sslProtocols != null) {
      // The protocol text goes through SettingsUtil.parseProtocols rather than being stored as
      // given.
      context.settings.sslProtocols = SettingsUtil.parseProtocols(sslProtocols);
    }
    context.settings.connectionString = connectionString;
    context.settings.serialNo = serialNo;
    return new ResultStream(context);
  }
  
  private static void addMetaLinks(ResponseContext context)
  {
    String resolvedPath = SettingsUtil.resolvePath(context.getPath());
    context.getItem("_meta").set("rss:link", SettingsUtil.getBaseUrl() + "?@html");
    context.settings.resolvedPath = resolvedPath;
  }
  
  public static void applyInputs(ResponseContext context, Map inputs)
    throws ProcessingException
  {
    RowReader reader = context.getItem("_input");
    // Every field of "_input" is selected before any value is added.
    reader.select("*");
    if (inputs != null)
    {
      Enumeration keys = Collections.enumeration(inputs.keySet());
      while (keys.hasMoreElements())
      {
        String name = (String)keys.nextElement();
        Object value = MapUtil.get(inputs, name);
        // Names without a namespace are normalized, and namespaced names are kept as given.
        if (SettingsUtil.getNamespace(name) == null) {
          name = PlatformUtil.normalizeName(name);
        }
        if ((value instanceof String)) {
          reader.add(name, (String)value);
        } else if ((value instanceof List)) {
          // Each list element becomes a separate value under the name with a trailing "#", and
          // each element is cast to String.
          for (Object item : (List)value) {
            reader.add(name + "#", (String)item);
          }
        } else if ((value instanceof InputStream)) {
          // Streams are registered under a "stream:" prefix instead of being added as row values,
          // and values of any other type are ignored.
          context.addInputStream("stream:" + name, (InputStream)value);
        } else if ((value instanceof OutputStream)) {
          context.addOutputStream("stream:" + name, (OutputStream)value);
        }
      }
    }
    // prepare runs even when inputs is null, and the meta links are added only after it.
    context.prepare();
    addMetaLinks(context);
  }
  
  public void close()
  {
    // A second call finds session null and skips session.close; the connector is not cleared.
    if (session != null) {
      session.close();
    }
    session = null;
    queryBuilder = null;
  }
  
  @Override
  public void finalize()
    throws Throwable
  {
    close();
    super.finalize();
  }
  
  public static Hashtable getRegistry()
  {
    return registry;
  }
  
  public static int indexOfType(MetadataProvider provider)
  {
    // Starts at -1 and the loop never breaks, so the result is the last slot whose provider has
    // exactly the same class, or -1; a subclass instance does not match.
    int i = -1;
    for (int j = 0; j < typeSlots.size(); j++)
    {
      MetadataProvider candidate = (MetadataProvider)typeSlots.get(j);
      if (provider.getClass() == candidate.getClass()) {
        i = j;
      }
    }
    return i;
  }
  
  public static DataItem[] getColumnsAt(int i)
  {
    DataItem[] columns = null;
    // -1 yields null, while a valid slot holding null yields an empty array, so "not found" and
    // "no columns" stay distinguishable.
    if (i != -1)
    {
      columns = (DataItem[])columnSlots.get(i);
      if (columns == null) {
        columns = new DataItem[0];
      }
    }
    return columns;
  }
  
  public static void setIndexAt(DataItem index, int i)
  {
    // Vector.set replaces an existing slot and throws ArrayIndexOutOfBoundsException when i is
    // outside the current size.
    indexSlots.set(i, index);
  }
}
