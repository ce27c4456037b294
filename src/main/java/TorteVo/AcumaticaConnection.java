package TorteVo;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Builds Acumatica service URLs and HTTP calls for one connection's settings. The company URL and
 * server version are computed lazily and cached.
 */
public class AcumaticaConnection
{
  private final ConnectionSettings2 settings;
  private final String authScheme;
  private final UrlBuilder baseUrl;
  private UrlBuilder companyUrl;
  private ServerVersion serverVersion;
  
  public AcumaticaConnection(ConnectionSettings2 paramConnectionSettings)
    throws ProcessingException
  {
    settings = paramConnectionSettings;
    // The auth scheme defaults to Basic when it is not set. It decides whether a 401 is turned
    // into an unauthorized error in handleError.
    authScheme = Settings.defaultIfEmpty(paramConnectionSettings.get("AuthScheme"), "Basic");
    
    baseUrl = ConnectionUtil.getBaseUrl(paramConnectionSettings);
  }
  
  public UrlBuilder getBaseUrl()
  {
    // Returns a copy so callers can add segments without changing the shared base URL.
    return baseUrl.copy();
  }
  
  public UrlBuilder getCompanyUrl()
    throws ProcessingException
  {
    if (companyUrl == null) {
      // Cached after the first build. Later changes to the Company setting are not picked up.
      companyUrl = buildServiceUrl(settings, baseUrl
        .copy(), settings.get("Company"));
    }
    return companyUrl;
  }
  
  public ServerVersion getServerVersion()
    throws ProcessingException
  {
    if (serverVersion == null) {
      // Resolving the version may make an HTTP request, so the result is cached for the lifetime
      // of this object.
      serverVersion = resolveServerVersion(settings, baseUrl.copy());
    }
    return serverVersion;
  }
  
  public UrlBuilder getServiceUrl(String paramString)
    throws ProcessingException
  {
    return buildServiceUrl(settings, getBaseUrl(), paramString);
  }
  
  private UrlBuilder buildServiceUrl(ConnectionSettings2 paramConnectionSettings, UrlBuilder paramUrlBuilder, String paramString)
    throws ProcessingException
  {
    UrlBuilder localUrlBuilder = paramUrlBuilder.copy();
    String str1 = paramConnectionSettings.get("schema");
    String str2;
    // REST schema: base/entity/<endpoint>/<version>/ with a trailing slash. The server version is
    // never looked up on this path.
    if (Settings.equalsIgnoreCase(str1, "rest"))
    {
      str2 = ConnectionUtil.getEndpointName(paramConnectionSettings);
      
      String str3 = ConnectionStringParser.getValue(paramConnectionSettings, "EndpointVersion");
      
      localUrlBuilder.addSegments(new String[] { "entity", str2, str3 }).withTrailingSlash();
    }
    else if (getServerVersion().compareTo(ConnectionUtil.TENANT_ODATA_VERSION) >= 0)
    {
      str2 = Settings.equalsIgnoreCase(str1, "odata") ? "gi" : "dac";
      
      localUrlBuilder.addSegments(new String[] { "t", paramString, "api", "odata", str2 });
    }
    else
    {
      // Older servers use base/odata or base/Odatav4, followed by the company only when one is
      // given.
      str2 = Settings.equalsIgnoreCase(str1, "odata") ? "odata" : "Odatav4";
      
      localUrlBuilder.addSegments(new String[] { str2 });
      if (!Settings.isNullOrEmpty(paramString)) {
        localUrlBuilder.addSegments(new String[] { paramString });
      }
    }
    return localUrlBuilder;
  }
  
  private static ServerVersion resolveServerVersion(ConnectionSettings2 paramConnectionSettings, UrlBuilder paramUrlBuilder)
    throws ProcessingException
  {
    // A preset __serverversion setting skips the network call entirely.
    String str1 = paramConnectionSettings.get("__serverversion");
    if (!Settings.isNullOrEmpty(str1)) {
      return ServerVersion.parse(str1);
    }
    DataStore localDataStore = new OutputSettings().createStore();
    localDataStore.put("connection", paramConnectionSettings);
    RequestProperties localRequestProperties = ConnectionUtil.createRequestProperties(localDataStore, paramUrlBuilder
      .copy().addSegments(new String[] { "entity" }).toString());
    
    JsonDocument localJsonDocument = ConnectionUtil.getHttpClient(paramConnectionSettings).request("GET", localRequestProperties);
    String str2 = "/json/version/acumaticaBuildVersion";
    ServerVersion localServerVersion;
    if (localJsonDocument.hasPath(str2))
    {
      localJsonDocument.moveTo(str2);
      localServerVersion = ServerVersion.parse(localJsonDocument.getValue());
    }
    else
    {
      localServerVersion = null;
    }
    // A missing path, or a value that parses to null, ends in this error.
    if (localServerVersion == null) {
      throw Errors.create("Could not resolve Acumatica server version.");
    }
    return localServerVersion;
  }
  
  public HttpCall createCall(RequestProperties paramRequestProperties, String paramString1, String paramString2, ResponseHandler paramResponseHandler)
    throws ProcessingException
  {
    return newCall(createRequest(paramRequestProperties, paramString1), paramString2, paramResponseHandler);
  }
  
  public HttpCall createCall(RequestProperties paramRequestProperties, ResponseHandler paramResponseHandler)
    throws ProcessingException
  {
    // Takes the URL and body from the "url" and "postdata" request properties.
    return createCall(paramRequestProperties, paramRequestProperties.get("url"), paramRequestProperties
      .get("postdata"), paramResponseHandler);
  }
  
  public HttpCall createRetryCall(RequestProperties paramRequestProperties, String paramString1, String paramString2, ResponseHandler paramResponseHandler)
    throws ProcessingException
  {
    RestRequest localRestRequest = createRequest(paramRequestProperties, paramString1);
    // The hook gets true here and false in createRequest, so this request carries two hooks.
    localRestRequest.addHook(new RequestHook(localRestRequest, true));
    return newCall(localRestRequest, paramString2, paramResponseHandler);
  }
  
  public HttpCall createUploadCall(RequestProperties paramRequestProperties, String paramString, InputStream paramInputStream)
    throws ProcessingException
  {
    RestRequest localRestRequest = createRequest(paramRequestProperties, paramString);
    localRestRequest.setInput(paramInputStream);
    localRestRequest.setContentType("application/octet-stream");
    
    return newCall(localRestRequest, null, null);
  }
  
  public HttpCall createDownloadCall(RequestProperties paramRequestProperties, String paramString, OutputStream paramOutputStream)
    throws ProcessingException
  {
    RestRequest localRestRequest = createRequest(paramRequestProperties, paramString);
    // With no output stream, the response is handled by the call's defaults.
    if (paramOutputStream != null) {
      localRestRequest.setOutput(paramOutputStream);
    }
    return newCall(localRestRequest, null, null);
  }
  
  public void execute(String paramString, HttpCall paramHttpCall, RequestProperties paramRequestProperties)
    throws ProcessingException
  {
    try
    {
      paramHttpCall.send(paramString);
    }
    catch (ProcessingException localProcessingException)
    {
      // handleError may throw a more specific auth error. If it does not, the original exception
      // is rethrown.
      handleError(localProcessingException, paramHttpCall
        .getResponse().getStatusCode(), paramRequestProperties);
      throw localProcessingException;
    }
  }
  
  public String executeForString(String paramString, RequestProperties paramRequestProperties)
    throws ProcessingException
  {
    StringCollector localStringCollector = new StringCollector();
    execute(paramString, createCall(paramRequestProperties, localStringCollector), paramRequestProperties);
    return localStringCollector.getBuffer().toString();
  }
  
  public JsonDocument executeForJson(String paramString, RequestProperties paramRequestProperties)
    throws ProcessingException
  {
    return parseJson(executeForString(paramString, paramRequestProperties));
  }
  
  public static JsonDocument parseJson(String paramString)
  {
    JsonDocument localJsonDocument = new JsonDocument();
    localJsonDocument.setStrict(true);
    localJsonDocument.setOptions("StringProcessingOptions=3");
    localJsonDocument.setInput(paramString);
    localJsonDocument.parse();
    return localJsonDocument;
  }
  
  private static HttpCall newCall(RestRequest paramRestRequest, String paramString, ResponseHandler paramResponseHandler)
    throws ProcessingException
  {
    HttpCall localHttpCall = new HttpCall(paramRestRequest, paramResponseHandler);
    if (!Settings.isNullOrEmpty(paramString)) {
      localHttpCall.setBody(paramString);
    }
    return localHttpCall;
  }
  
  private RestRequest createRequest(RequestProperties paramRequestProperties, String paramString)
    throws ProcessingException
  {
    RequestProperties localRequestProperties = Defaults.newRequestProperties();
    // Properties are copied into fresh defaults so the additions below do not change the caller's
    // object.
    Settings.copyProperties(paramRequestProperties, localRequestProperties, false);
    RestRequest localRestRequest = new RestRequest(localRequestProperties, settings.getTransport());
    
    String str = localRequestProperties.get("token");
    if (!Settings.isNullOrEmpty(str)) {
      localRestRequest.setAuthorization("Bearer " + str);
    }
    localRestRequest.setContentType("application/json");
    
    // Two error-message paths are registered, so an error can be read from either JSON layout.
    localRequestProperties.add("errormessagepath", "/json/error");
    localRequestProperties.add("errormessagepath", "/json/innerException/exceptionMessage");
    
    localRestRequest.setProperties(localRequestProperties);
    
    localRestRequest.addHook(new RequestHook(localRestRequest, false));
    
    localRestRequest.setUrl(paramString);
    return localRestRequest;
  }
  
  public void handleError(ProcessingException paramProcessingException, int paramInt, RequestProperties paramRequestProperties)
    throws ProcessingException
  {
    // An expired cookie session clears the stored session before the error is raised.
    if ((Settings.contains(Settings.errorMessage(paramProcessingException), "You are not logged in", true)) && (Settings.equalsIgnoreCase(paramRequestProperties.get("header:name"), "Cookie")))
    {
      ConnectionUtil.clearSession(settings, paramRequestProperties, true);
      throw AuthErrors.sessionExpired(ErrorInfo.from(paramProcessingException).getMessage(), paramProcessingException);
    }
    // Errors other than 401 return without throwing, so execute rethrows the original exception.
    if ((paramInt != 401) && (!"401".equals(AuthErrors.getStatusCode(paramProcessingException)))) {
      return;
    }
    // Only OAuth schemes turn a 401 into an unauthorized error. Other schemes fall through to the
    // original exception.
    if (Settings.arrayContains(new String[] { "OAuth", "OAuthPassword", "OAuthImplicit" }, authScheme, true))
    {
      throw AuthErrors.unauthorized(ErrorInfo.from(paramProcessingException).getMessage(), paramProcessingException);
    }
  }
}
