package TorteVo;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Builds Acumatica service URLs and HTTP calls for one connection's settings. The company URL and
 * server version are computed lazily and cached.
 */
public class AcumaticaConnection
{
  private final ConnectionInfo settings;
  private final String authScheme;
  private final UrlBuilder baseUrl;
  private UrlBuilder companyUrl;
  private EndpointVersion serverVersion;
  
  public AcumaticaConnection(ConnectionInfo paramConnectionSettings)
    throws ProcessingException
  {
    settings = paramConnectionSettings;
    // The auth scheme defaults to Basic when it is not set. It decides whether a 401 is turned
    // into an unauthorized error in handleError.
    authScheme = Settings.valueOrDefault(paramConnectionSettings.get("AuthScheme"), "Basic");
    
    baseUrl = ConnectionUtil.getUrlClient(paramConnectionSettings);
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
  
  public EndpointVersion getServerVersion()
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
  
  private UrlBuilder buildServiceUrl(ConnectionInfo paramConnectionSettings, UrlBuilder paramUrlBuilder, String paramString)
    throws ProcessingException
  {
    UrlBuilder localUrlBuilder = paramUrlBuilder.copy();
    String str1 = paramConnectionSettings.get("schema");
    String str2;
    // REST schema: base/entity/<endpoint>/<version>/ with a trailing slash. The server version is
    // never looked up on this path.
    if (Settings.matches(str1, "rest"))
    {
      str2 = ConnectionUtil.getEndpointName(paramConnectionSettings);
      
      String str3 = ConnectionStringParser.getValue(paramConnectionSettings, "EndpointVersion");
      
      localUrlBuilder.addSegments(new String[] { "entity", str2, str3 }).withTrailingSlash();
    }
    else if (getServerVersion().compareTo(ConnectionUtil.TENANT_ODATA_VERSION) >= 0)
    {
      str2 = Settings.matches(str1, "odata") ? "gi" : "dac";
      
      localUrlBuilder.addSegments(new String[] { "t", paramString, "api", "odata", str2 });
    }
    else
    {
      // Older servers use base/odata or base/Odatav4, followed by the company only when one is
      // given.
      str2 = Settings.matches(str1, "odata") ? "odata" : "Odatav4";
      
      localUrlBuilder.addSegments(new String[] { str2 });
      if (!PlatformUtil.isEmpty(paramString)) {
        localUrlBuilder.addSegments(new String[] { paramString });
      }
    }
    return localUrlBuilder;
  }
  
  private static EndpointVersion resolveServerVersion(ConnectionInfo paramConnectionSettings, UrlBuilder paramUrlBuilder)
    throws ProcessingException
  {
    // A preset __serverversion setting skips the network call entirely.
    String str1 = paramConnectionSettings.get("__serverversion");
    if (!PlatformUtil.isEmpty(str1)) {
      return EndpointVersion.parse(str1);
    }
    MemoryStore localDataStore = new MemoryStore();
    localDataStore.put("connection", paramConnectionSettings);
    RequestParams localRequestProperties = ConnectionUtil.buildRequestForUrl(localDataStore, paramUrlBuilder
      .copy().addSegments(new String[] { "entity" }).toString());
    
    JsonDocument localJsonDocument = ConnectionUtil.getApiClient(paramConnectionSettings).executeForJson("GET", localRequestProperties);
    String str2 = "/json/version/acumaticaBuildVersion";
    EndpointVersion localServerVersion;
    if (localJsonDocument.hasPath(str2))
    {
      localJsonDocument.moveTo(str2);
      localServerVersion = EndpointVersion.parse(localJsonDocument.getValue());
    }
    else
    {
      localServerVersion = null;
    }
    // A missing path, or a value that parses to null, ends in this error.
    if (localServerVersion == null) {
      throw ErrorUtil.create("Could not resolve Acumatica server version.");
    }
    return localServerVersion;
  }
  
  public HttpCall createCall(RequestParams paramRequestProperties, String paramString1, String paramString2, ResponseHandler paramResponseHandler)
    throws ProcessingException
  {
    return newCall(createRequest(paramRequestProperties, paramString1), paramString2, paramResponseHandler);
  }
  
  public HttpCall createCall(RequestParams paramRequestProperties, ResponseHandler paramResponseHandler)
    throws ProcessingException
  {
    // Takes the URL and body from the "url" and "postdata" request properties.
    return createCall(paramRequestProperties, paramRequestProperties.get("url"), paramRequestProperties
      .get("postdata"), paramResponseHandler);
  }
  
  public HttpCall createRetryCall(RequestParams paramRequestProperties, String paramString1, String paramString2, ResponseHandler paramResponseHandler)
    throws ProcessingException
  {
    RestRequest localRestRequest = createRequest(paramRequestProperties, paramString1);
    // The hook gets true here and false in createRequest, so this request carries two hooks.
    localRestRequest.addHook(new RequestHook(localRestRequest, true));
    return newCall(localRestRequest, paramString2, paramResponseHandler);
  }
  
  public HttpCall createUploadCall(RequestParams paramRequestProperties, String paramString, InputStream paramInputStream)
    throws ProcessingException
  {
    RestRequest localRestRequest = createRequest(paramRequestProperties, paramString);
    localRestRequest.setInput(paramInputStream);
    localRestRequest.setContentType("application/octet-stream");
    
    return newCall(localRestRequest, null, null);
  }
  
  public HttpCall createDownloadCall(RequestParams paramRequestProperties, String paramString, OutputStream paramOutputStream)
    throws ProcessingException
  {
    RestRequest localRestRequest = createRequest(paramRequestProperties, paramString);
    // With no output stream, the response is handled by the call's defaults.
    if (paramOutputStream != null) {
      localRestRequest.setOutput(paramOutputStream);
    }
    return newCall(localRestRequest, null, null);
  }
  
  public void execute(String paramString, HttpCall paramHttpCall, RequestParams paramRequestProperties)
    throws ProcessingException
  {
    try
    {
      send(paramString, paramHttpCall, paramRequestProperties);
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
  
  /** Sends the call; a refused OAuth token is renewed (InitiateOAuth GETANDREFRESH or REFRESH) and the call sent once more. */
  public void send(String paramString, HttpCall paramHttpCall, RequestParams paramRequestProperties)
    throws ProcessingException
  {
    try
    {
      paramHttpCall.send(paramString);
    }
    catch (ProcessingException localProcessingException)
    {
      if ((paramHttpCall.getResponse().getStatusCode() != 401) || (!OAuthClient.renew(settings, paramRequestProperties, paramHttpCall))) {
        throw localProcessingException;
      }
      paramHttpCall.send(paramString);
    }
  }
  
  public String executeForString(String paramString, RequestParams paramRequestProperties)
    throws ProcessingException
  {
    StringCollector localStringCollector = new StringCollector();
    execute(paramString, createCall(paramRequestProperties, localStringCollector), paramRequestProperties);
    return localStringCollector.getBuffer().toString();
  }
  
  public JsonDocument executeForJson(String paramString, RequestParams paramRequestProperties)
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
    if (!PlatformUtil.isEmpty(paramString)) {
      localHttpCall.setBody(paramString);
    }
    return localHttpCall;
  }
  
  private RestRequest createRequest(RequestParams paramRequestProperties, String paramString)
    throws ProcessingException
  {
    RequestParams localRequestProperties = new RequestParams();
    // Properties are copied into fresh defaults so the additions below do not change the caller's
    // object.
    localRequestProperties.addAll(paramRequestProperties);
    RestRequest localRestRequest = new RestRequest(localRequestProperties, settings.getTransport());
    
    String str = OAuthClient.token(settings, localRequestProperties, null);
    if (!PlatformUtil.isEmpty(str)) {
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
  
  public void handleError(ProcessingException paramProcessingException, int paramInt, RequestParams paramRequestProperties)
    throws ProcessingException
  {
    // An expired cookie session clears the stored session before the error is raised.
    if ((PlatformUtil.contains(PlatformUtil.toText(paramProcessingException), "You are not logged in", true)) && (Settings.matches(paramRequestProperties.get("header:name"), "Cookie")))
    {
      ConnectionUtil.applyCookieHeaders(settings, paramRequestProperties, true);
      throw ErrorUtil.sessionExpired(PlatformUtil.toText(paramProcessingException), paramProcessingException);
    }
    // Errors other than 401 return without throwing, so execute rethrows the original exception.
    if ((paramInt != 401) && (!"401".equals(ErrorUtil.getCode(paramProcessingException)))) {
      return;
    }
    // Only OAuth schemes turn a 401 into an unauthorized error. Other schemes fall through to the
    // original exception.
    if (PlatformUtil.contains(new String[] { "OAuth", "OAuthPassword", "OAuthImplicit" }, authScheme, true))
    {
      throw ErrorUtil.unauthorized(PlatformUtil.toText(paramProcessingException), paramProcessingException);
    }
  }
}
