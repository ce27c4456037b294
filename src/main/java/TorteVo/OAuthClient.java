package TorteVo;

import com.fasterxml.jackson.databind.JsonNode;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * The OAuth client of a connection, on the server's identity/connect endpoints: the authorization
 * URL, and the token requests of the code, password and refresh grants. It runs the operations
 * GetOAuthAuthorizationURL, GetOAuthAccessToken and RefreshOAuthAccessToken (by operationName), and
 * gives the connection's requests their token.
 */
public class OAuthClient implements MetadataProvider {
  @Override
  public String getName() {
    return null;
  }

  @Override
  public void execute(DataStore store) throws ProcessingException {
    ConnectionInfo settings = (ConnectionInfo) store.getObject("connection");
    RequestParams params = ConnectionUtil.buildRequest(store);
    String operation = store.getString("operationName");
    // The operation's CallbackUrl comes first, then the connection's CallbackURL.
    String callbackUrl = Settings.valueOrDefault(store.getString("CallbackUrl"), settings.get("CallbackURL"));
    // The authorization URL needs no request to the server; it is returned as a single row.
    if (PlatformUtil.nameEquals(operation, "GetOAuthAuthorizationURL")) {
      store.setOutput("URL", authorizationUrl(settings, params, callbackUrl, store.getString("State")));
      store.pushRow();
      return;
    }
    String[] token;
    if (PlatformUtil.nameEquals(operation, "RefreshOAuthAccessToken")) {
      // Refreshing uses only the OAuthRefreshToken given to the operation, not the connection's.
      token = requestToken(settings, params, "grant_type", "refresh_token", "refresh_token", store.getString("OAuthRefreshToken"));
    } else {
      // WEB mode is the code grant with the Verifier given; APP mode is the connection's grant,
      // whose code may also come from OAuthVerifier.
      boolean web = PlatformUtil.nameEquals(store.getString("AuthMode"), "WEB");
      String verifier = web ? store.getString("Verifier") : PlatformUtil.coalesce(store.getString("Verifier"), settings.get("OAuthVerifier"));
      // In WEB mode the code grant is used whatever grant_type the connection has.
      token = requestToken(settings, params, grant(settings, params, web ? "code" : params.get("grant_type"), verifier, callbackUrl, store.getString("State")));
    }
    // The refresh token and ExpiresIn are null when the reply has none.
    store.setOutput("OAuthAccessToken", token[0]);
    store.setOutput("OAuthRefreshToken", token[1]);
    store.setOutput("ExpiresIn", token[2]);
    store.pushRow();
  }

  /** The URL at which the user approves the client; the server then redirects to callbackUrl with a code. */
  static String authorizationUrl(ConnectionInfo settings, RequestParams params, String callbackUrl, String state) {
    // form leaves out empty values, so an unset Scope or State is not sent at all.
    return params.get("authorize_url") + "?" + form("response_type", "code", "client_id", params.get("client_id"),
        "redirect_uri", callbackUrl, "scope", settings.get("Scope"), "state", state);
  }

  /**
   * The grant of a token request: the user's name and password for the password grant, else the
   * code (verifier) that the authorization URL gave, without which the error names that URL.
   */
  private static String[] grant(ConnectionInfo settings, RequestParams params, String grantType, String verifier, String callbackUrl, String state)
      throws ProcessingException {
    // The password grant needs no verifier, so none is asked for.
    if (PlatformUtil.nameEquals(grantType, "password")) {
      return new String[] {"grant_type", "password", "username", params.get("user"), "password", params.get("password"), "scope", settings.get("Scope")};
    }
    if (PlatformUtil.isEmpty(verifier)) {
      throw ErrorUtil.create("An OAuth verifier is required to get an access token. Visit "
          + authorizationUrl(settings, params, callbackUrl, state) + " and give the code it returns as Verifier (OAuthVerifier in the connection).", 196611);
    }
    return new String[] {"grant_type", "authorization_code", "code", verifier, "redirect_uri", callbackUrl};
  }

  /**
   * Posts the grant with the client's id and secret to access_token_url; the reply's access_token,
   * refresh_token and expires_in. The body is not logged, as it carries the secret.
   */
  static String[] requestToken(ConnectionInfo settings, RequestParams params, String... grant) throws ProcessingException {
    String url = params.get("access_token_url");
    // The client credentials follow the grant in the same body; empty ones are left out.
    String body = form(grant) + "&" + form("client_id", params.get("client_id"), "client_secret", params.get("client_secret"));
    // Only the URL is logged, never the body.
    settings.getLog().log(2, "HTTP", "POST " + url);
    HttpResponse<String> response;
    try {
      response = settings.getHttpClient().send(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/x-www-form-urlencoded")
          .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
    } catch (IOException | InterruptedException e) {
      throw new ProcessingException("io", "Could not reach " + url + ": " + PlatformUtil.toText(e), e);
    }
    settings.getLog().log(2, "HTTP", "Response status: " + response.statusCode());
    JsonNode reply = AcumaticaConnection.parseJson(response.body()).getNode();
    // A reply that is not JSON reports the status. Otherwise the server's error_description is
    // used, falling back to its error, with the status as the error code.
    if (reply == null || !reply.hasNonNull("access_token")) {
      String error = reply == null ? "The token request failed with status " + response.statusCode() + "." : reply.path("error").asText();
      throw ErrorUtil.create(reply == null ? error : reply.path("error_description").asText(error), response.statusCode());
    }
    // asText(null) turns an absent refresh_token or expires_in into null.
    return new String[] {reply.get("access_token").asText(), reply.path("refresh_token").asText(null), reply.path("expires_in").asText(null)};
  }

  /**
   * The token for a request of the connection: the given one with InitiateOAuth OFF or no OAuth
   * scheme (no access_token_url). Else one that is missing, has expired or is the refused one is
   * renewed: with the refresh token, or with GETANDREFRESH and none, by the connection's grant. A new
   * token is kept in the settings and the OAuthSettingsLocation file.
   */
  static String token(ConnectionInfo settings, RequestParams params, String refused) throws ProcessingException {
    int mode = OAuthSettings.getInitiateMode(settings);
    // With no access_token_url there is nothing to renew against.
    if (mode == 0 || PlatformUtil.isEmpty(params.get("access_token_url"))) {
      return params.get("token");
    }
    // Requests of one connection renew one at a time; a request that waited finds the new token
    // and does not renew again.
    synchronized (settings.getLock()) {
      String token = settings.get("OAuthAccessToken");
      String refreshToken = settings.get("OAuthRefreshToken");
      // && binds before ||. The token is expired if it is the refused one, or if ExpiresIn is set
      // and the time has passed. For example, a timestamp of 1,000,000 ms and ExpiresIn 3600
      // expire at 4,600,000 ms. A missing timestamp counts as 0, which makes the token expired.
      boolean expired = token != null && token.equals(refused) || !PlatformUtil.isEmpty(settings.get("OAuthExpiresIn")) && System.currentTimeMillis()
          >= PlatformUtil.parseDouble(settings.get("OAuthTokenTimestamp"), 0) + 1000 * PlatformUtil.parseDouble(settings.get("OAuthExpiresIn"), 0);
      if (!PlatformUtil.isEmpty(token) && !expired) {
        return token;
      }
      String[] reply;
      // A refresh token is tried before any grant.
      if (!PlatformUtil.isEmpty(refreshToken)) {
        reply = requestToken(settings, params, "grant_type", "refresh_token", "refresh_token", refreshToken);
      } else if (mode == 1) {
        reply = requestToken(settings, params, grant(settings, params, params.get("grant_type"), settings.get("OAuthVerifier"), settings.get("CallbackURL"), null));
      } else {
        return token;
      }
      settings.setSetting("OAuthAccessToken", reply[0]);
      // The old refresh token is kept when the server sends no new one.
      settings.setSetting("OAuthRefreshToken", PlatformUtil.coalesce(reply[1], refreshToken));
      settings.setSetting("OAuthExpiresIn", reply[2]);
      // The timestamp is in milliseconds, as the expiry check above reads it.
      settings.setSetting("OAuthTokenTimestamp", String.valueOf(System.currentTimeMillis()));
      OAuthSettings.save(settings);
      return reply[0];
    }
  }

  /** After a 401: puts a renewed token on the call; false if there is none to renew. */
  static boolean renew(ConnectionInfo settings, RequestParams params, HttpCall call) throws ProcessingException {
    // Without an Authorization header this text is "null", and that is what becomes the refused
    // token.
    String sent = String.valueOf(call.getHeaders().get("Authorization"));
    // The part after the scheme is the refused token: "Bearer abc" gives "abc", which forces a
    // renewal.
    String token = token(settings, params, sent.substring(sent.indexOf(' ') + 1));
    // Getting the same token back means nothing was renewed; a retry would be refused again.
    if (PlatformUtil.isEmpty(token) || sent.equals("Bearer " + token)) {
      return false;
    }
    call.setAuthorization("Bearer " + token);
    return true;
  }

  /** name=value pairs, URL-encoded and joined by '&'; empty values are left out. */
  private static String form(String... pairs) {
    StringBuilder s = new StringBuilder();
    // The arguments must come as name, value, name, value; an odd count throws.
    for (int i = 0; i < pairs.length; i += 2) {
      if (!PlatformUtil.isEmpty(pairs[i + 1])) {
        // Names are appended as they are; only values are URL-encoded.
        s.append(s.length() > 0 ? "&" : "").append(pairs[i]).append('=').append(PlatformUtil.urlEncode(pairs[i + 1]));
      }
    }
    return s.toString();
  }
}
