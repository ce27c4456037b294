package TorteVo;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.http.HttpClient;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * How a call is sent: URL, content type, authentication and extra headers, taken from the request
 * params ("url", "contenttype", "authscheme", "user", "password", "authorization", "header:name" /
 * "header:value", "timeout") unless set here, and the stream to send or to write the response to.
 */
public class RestRequest {
  RequestParams params;
  final HttpClient client;
  final ConnectionLog log;
  final ConnectionInfo connection;
  String url;
  String contentType;
  String authorization;
  String authScheme;
  InputStream input;
  OutputStream output;
  boolean useCookies;
  final List<RequestHook> hooks = new ArrayList<>();

  /**
   * transport must be a ConnectionInfo; any other object fails here with a ClassCastException.
   */
  public RestRequest(RequestParams params, Object transport) {
    this.params = params;
    this.client = ((ConnectionInfo) transport).getHttpClient();
    this.log = ((ConnectionInfo) transport).getLog();
    this.connection = (ConnectionInfo) transport;
  }

  public void addHook(RequestHook hook) {
    hooks.add(hook);
  }

  public void setInput(InputStream input) {
    this.input = input;
  }

  public void setOutput(OutputStream output) {
    this.output = output;
  }

  public void setContentType(String contentType) {
    this.contentType = contentType;
  }

  public void setAuthorization(String authorization) {
    this.authorization = authorization;
  }

  public void setAuthScheme(String authScheme) {
    this.authScheme = authScheme;
  }

  public void setProperties(RequestParams params) {
    this.params = params;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  /** With cookies on, the response headers of the call are the cookies the server set. */
  public void setUseCookies(boolean useCookies) {
    this.useCookies = useCookies;
  }

  /** The headers to send, as name/value pairs. */
  List<String> headers() {
    List<String> h = new ArrayList<>();
    // A type set on this object is used in place of the "contenttype" param; an empty type sends
    // no Content-Type.
    String type = Settings.valueOrDefault(contentType, params.get("contenttype"));
    if (!PlatformUtil.isEmpty(type)) {
      h.add("Content-Type");
      h.add(type);
    }
    String auth = Settings.valueOrDefault(authorization, params.get("authorization"));
    // Basic credentials are built from user and password only when no authorization is given and
    // the scheme matches Basic.
    if (PlatformUtil.isEmpty(auth) && Settings.matches(Settings.valueOrDefault(authScheme, params.get("authscheme")), "Basic")) {
      auth = basic(params.get("user"), params.get("password"));
    }
    if (!PlatformUtil.isEmpty(auth)) {
      h.add("Authorization");
      h.add(auth);
    }
    // Through a proxy, ProxyUser and ProxyPassword go to it as Basic credentials when ProxyAuthScheme is BASIC.
    if (!PlatformUtil.isEmpty(connection.get("ProxyServer")) && !PlatformUtil.isEmpty(connection.get("ProxyUser")) && Settings.matches(connection.get("ProxyAuthScheme"), "BASIC")) {
      h.add("Proxy-Authorization");
      h.add(basic(connection.get("ProxyUser"), connection.get("ProxyPassword")));
    }
    List<String> names = params.getAll("header:name");
    // Names and values pair by position; a pair with an empty name or an empty value is skipped.
    for (int i = 0; i < names.size(); i++) {
      String value = params.getIndexed("header:value", i);
      if (!PlatformUtil.isEmpty(names.get(i)) && !PlatformUtil.isEmpty(value)) {
        h.add(names.get(i));
        h.add(value);
      }
    }
    return h;
  }

  /**
   * A missing user or password counts as empty text. For example, user "a" with no password
   * encodes "a:" as UTF-8 in Base64.
   */
  private static String basic(String user, String password) {
    String pair = Settings.valueOrDefault(user, "") + ":" + Settings.valueOrDefault(password, "");
    return "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(java.nio.charset.StandardCharsets.UTF_8));
  }
}
