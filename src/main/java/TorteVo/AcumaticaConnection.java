/*
 * Builds service URLs and HTTP calls for a remote REST and OData service, and sends them with one
 * retry after an OAuth renewal. Every call starts in createRequest, which copies the caller's
 * parameters, adds a bearer token when one is available, sets the JSON content type, registers
 * error-message paths and attaches a RequestHook. The public create methods then wrap that request
 * in an HttpCall. execute and send run the call, and on failure handleError turns session and
 * authorization errors into specific exceptions. The company URL and the server version are
 * computed lazily and cached in fields, and the version lookup can itself issue a GET.
 */
package TorteVo;

import java.io.InputStream;
import java.io.OutputStream;

public class AcumaticaConnection
{
  private final ConnectionInfo settings;
  private final String authScheme;
  private final UrlBuilder baseUrl;
  private UrlBuilder companyUrl;
  private EndpointVersion serverVersion;
  
  public AcumaticaConnection(ConnectionInfo settings)
    throws ProcessingException
  {
    this.settings = settings;
    // AuthScheme defaults to Basic; handleError reads it to decide whether a 401 is reported as
    // unauthorized.
    authScheme = Settings.valueOrDefault(settings.get("AuthScheme"), "Basic");
    
    baseUrl = ConnectionUtil.getBaseUrl(settings);
  }
  
  public UrlBuilder getBaseUrl()
  {
    // A copy is returned, so callers that append segments never change the stored base URL.
    return baseUrl.copy();
  }
  
  public UrlBuilder getCompanyUrl()
    throws ProcessingException
  {
    // Built on the first call and cached; the same instance is returned afterwards, so changes a
    // caller makes to it stay in the cache.
    if (companyUrl == null) {
      companyUrl = buildServiceUrl(settings, baseUrl
        .copy(), settings.get("Company"));
    }
    return companyUrl;
  }
  
  public EndpointVersion getServerVersion()
    throws ProcessingException
  {
    if (serverVersion == null) {
      // Resolved only once; when no preset version is configured, this costs one GET request.
      serverVersion = resolveServerVersion(settings, baseUrl.copy());
    }
    return serverVersion;
  }
  
  public UrlBuilder getServiceUrl(String company)
    throws ProcessingException
  {
    return buildServiceUrl(settings, getBaseUrl(), company);
  }
  
  private UrlBuilder buildServiceUrl(ConnectionInfo settings, UrlBuilder base, String company)
    throws ProcessingException
  {
    UrlBuilder url = base.copy();
    String schema = settings.get("schema");
    String segment;
    // For base B and company C there are three layouts. Schema rest gives
    // B/entity/{endpoint}/{EndpointVersion}/. On a server at or above TENANT_ODATA_VERSION, the
    // result is B/t/C/api/odata/gi for odata and .../dac for other schemas. On an older server it
    // is B/odata or B/Odatav4, followed by /C when company is non-empty.
    if (Settings.matches(schema, "rest"))
    {
      segment = ConnectionUtil.getEndpointName(settings);
      
      String endpointVersion = ConnectionStringParser.getValue(settings, "EndpointVersion");
      
      url.addSegments(new String[] { "entity", segment, endpointVersion }).withTrailingSlash();
    }
    else if (getServerVersion().compareTo(ConnectionUtil.TENANT_ODATA_VERSION) >= 0)
    {
      segment = Settings.matches(schema, "odata") ? "gi" : "dac";
      
      url.addSegments(new String[] { "t", company, "api", "odata", segment });
    }
    else
    {
      segment = Settings.matches(schema, "odata") ? "odata" : "Odatav4";
      
      url.addSegments(new String[] { segment });
      if (!PlatformUtil.isEmpty(company)) {
        url.addSegments(new String[] { company });
      }
    }
    return url;
  }
  
  private static EndpointVersion resolveServerVersion(ConnectionInfo settings, UrlBuilder base)
    throws ProcessingException
  {
    String presetVersion = settings.get("__serverversion");
    // A __serverversion setting skips the network request entirely.
    if (!PlatformUtil.isEmpty(presetVersion)) {
      return EndpointVersion.parse(presetVersion);
    }
    MemoryStore store = new MemoryStore();
    store.put("connection", settings);
    RequestParams params = ConnectionUtil.buildRequestForUrl(store, base
      .copy().addSegments(new String[] { "entity" }).toString());
    
    JsonDocument json = ConnectionUtil.getApiClient(settings).executeForJson("GET", params);
    String versionPath = "/json/version/acumaticaBuildVersion";
    EndpointVersion version;
    // A response without the build-version path, or a value that parses to null, ends in an error,
    // so callers never receive a null version.
    if (json.hasPath(versionPath))
    {
      json.moveTo(versionPath);
      version = EndpointVersion.parse(json.getValue());
    }
    else
    {
      version = null;
    }
    if (version == null) {
      throw ErrorUtil.create("Could not resolve Acumatica server version.");
    }
    return version;
  }
  
  public HttpCall createCall(RequestParams params, String url, String body, ResponseHandler handler)
    throws ProcessingException
  {
    return newCall(createRequest(params, url), body, handler);
  }
  
  public HttpCall createCall(RequestParams params, ResponseHandler handler)
    throws ProcessingException
  {
    return createCall(params, params.get("url"), params
      .get("postdata"), handler);
  }
  
  public HttpCall createRetryCall(RequestParams params, String url, String body, ResponseHandler handler)
    throws ProcessingException
  {
    RestRequest request = createRequest(params, url);
    // Adds a second RequestHook, built with true, alongside the one built with false that
    // createRequest has already attached.
    request.addHook(new RequestHook(request, true));
    return newCall(request, body, handler);
  }
  
  public HttpCall createUploadCall(RequestParams params, String url, InputStream input)
    throws ProcessingException
  {
    RestRequest request = createRequest(params, url);
    request.setInput(input);
    // This replaces the JSON content type set in createRequest, since the body comes from the
    // stream as raw bytes.
    request.setContentType("application/octet-stream");
    
    return newCall(request, null, null);
  }
  
  public HttpCall createDownloadCall(RequestParams params, String url, OutputStream output)
    throws ProcessingException
  {
    RestRequest request = createRequest(params, url);
    // With a null output, the request keeps its default response handling.
    if (output != null) {
      request.setOutput(output);
    }
    return newCall(request, null, null);
  }
  
  public void execute(String method, HttpCall call, RequestParams params)
    throws ProcessingException
  {
    try
    {
      send(method, call, params);
    }
    catch (ProcessingException e)
    {
      // The status code is taken from the call's response; handleError may throw its own, more
      // specific exception, and if it returns, the original exception is rethrown.
      handleError(e, call
        .getResponse().getStatusCode(), params);
      throw e;
    }
  }
  
  /** Sends the call; a refused OAuth token is renewed (InitiateOAuth GETANDREFRESH or REFRESH) and the call sent once more. */
  public void send(String method, HttpCall call, RequestParams params)
    throws ProcessingException
  {
    try
    {
      call.send(method);
    }
    catch (ProcessingException e)
    {
      // Only a 401 response for which OAuthClient.renew succeeds is retried, and only once; a
      // failure of the second send propagates to the caller.
      if ((call.getResponse().getStatusCode() != 401) || (!OAuthClient.renew(settings, params, call))) {
        throw e;
      }
      call.send(method);
    }
  }
  
  public String executeForString(String method, RequestParams params)
    throws ProcessingException
  {
    StringCollector collector = new StringCollector();
    execute(method, createCall(params, collector), params);
    return collector.getBuffer().toString();
  }
  
  public JsonDocument executeForJson(String method, RequestParams params)
    throws ProcessingException
  {
    return parseJson(executeForString(method, params));
  }
  
  public static JsonDocument parseJson(String text)
  {
    JsonDocument json = new JsonDocument();
    json.setStrict(true);
    json.setOptions("StringProcessingOptions=3");
    json.setInput(text);
    json.parse();
    return json;
  }
  
  private static HttpCall newCall(RestRequest request, String body, ResponseHandler handler)
    throws ProcessingException
  {
    HttpCall call = new HttpCall(request, handler);
    if (!PlatformUtil.isEmpty(body)) {
      call.setBody(body);
    }
    return call;
  }
  
  private RestRequest createRequest(RequestParams params, String url)
    throws ProcessingException
  {
    // Parameters are added to a new RequestParams, so the error-message paths added below go into
    // that object and not into params.
    RequestParams requestParams = new RequestParams();
    requestParams.addAll(params);
    RestRequest request = new RestRequest(requestParams, settings.getTransport());
    
    String token = OAuthClient.token(settings, requestParams, null);
    if (!PlatformUtil.isEmpty(token)) {
      request.setAuthorization("Bearer " + token);
    }
    request.setContentType("application/json");
    
    // Two values under the same key give the JSON paths searched for an error message.
    requestParams.add("errormessagepath", "/json/error");
    requestParams.add("errormessagepath", "/json/innerException/exceptionMessage");
    
    request.setProperties(requestParams);
    
    request.addHook(new RequestHook(request, false));
    
    request.setUrl(url);
    return request;
  }
  
  public void handleError(ProcessingException e, int statusCode, RequestParams params)
    throws ProcessingException
  {
    // A not-logged-in message on a cookie-authenticated request refreshes the cookie headers and
    // is reported as an expired session, before the status code is even looked at.
    if ((PlatformUtil.contains(PlatformUtil.toText(e), "You are not logged in", true)) && (Settings.matches(params.get("header:name"), "Cookie")))
    {
      ConnectionUtil.applyCookieHeaders(settings, params, true);
      throw ErrorUtil.sessionExpired(PlatformUtil.toText(e), e);
    }
    // Errors that are 401 neither by status nor by error code return here, so execute rethrows the
    // original exception.
    if ((statusCode != 401) && (!"401".equals(ErrorUtil.getCode(e)))) {
      return;
    }
    // A 401 becomes an unauthorized error only for the three OAuth schemes; with any other scheme,
    // such as the Basic default, the method returns.
    if (PlatformUtil.contains(new String[] { "OAuth", "OAuthPassword", "OAuthImplicit" }, authScheme, true))
    {
      throw ErrorUtil.unauthorized(PlatformUtil.toText(e), e);
    }
  }
}
