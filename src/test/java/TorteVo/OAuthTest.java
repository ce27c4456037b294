/*
 * Runs the driver's OAuth support through DriverManager against a StubServer that is started once
 * for the class on a free port. Each connection uses a client id, a secret and a token file in the
 * test's own JUnit temp directory, so stored tokens do not carry over from one test to the next.
 * tokens() runs the web flow end to end: authorize() asks the driver for the authorization URL and
 * requests it to get the code from the redirect, then GetOAuthAccessToken trades that code for an
 * access token and a refresh token. The other tests check the InitiateOAuth modes GETANDREFRESH,
 * OFF and REFRESH, including renewal after server.expireTokens() and reuse of the token file.
 */
package TorteVo;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.*;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubserver.StubServer;

/** The OAuth procedures and the InitiateOAuth modes through DriverManager against the stand-in server. */
class OAuthTest {
  /**
   * Names both keys of the order; every token test expects it to return the single row 000001.
   */
  static final String SELECT = "SELECT OrderNbr FROM SalesOrder WHERE OrderType = 'SO' AND OrderNbr = '000001'";
  /**
   * A password grant with GETANDREFRESH, under which the driver fetches the token itself; tests
   * append settings after it, such as the wrong secret in the last case.
   */
  static final String PASSWORD_GRANT = "AuthScheme=OAuthPassword;InitiateOAuth=GETANDREFRESH;User=admin;Password=pw";
  static StubServer server;

  @TempDir
  Path dir;

  @BeforeAll
  static void start() throws Exception {
    // Port 0 lets the server pick a free port, and url() then gives the address to connect to.
    server = StubServer.start(0, Path.of("stubs/data.json"));
  }

  @AfterAll
  static void stop() {
    server.stop();
  }

  /**
   * Every connection sets OAuthSettingsLocation to tokens.txt in the per-test temp dir; more is
   * appended last, so its settings follow the fixed ones, as a second OAuthClientSecret does.
   */
  Connection connect(String more) throws SQLException {
    return DriverManager.getConnection("jdbc:acumatica:Url=" + server.url() + ";Company=Demo;OAuthClientId=driver;OAuthClientSecret=driver-secret;OAuthSettingsLocation="
        + dir.resolve("tokens.txt") + ";" + more);
  }

  /**
   * Asserts that the result has a first row and returns the result set positioned on it, so a
   * query with no rows fails the test.
   */
  static ResultSet row(Connection c, String sql) throws SQLException {
    ResultSet rs = c.createStatement().executeQuery(sql);
    assertTrue(rs.next());
    return rs;
  }

  /**
   * Reads the access token the connection currently holds from its connection info, so tests can
   * see when it changes.
   */
  static String token(Connection c) throws SQLException {
    return c.unwrap(cdata.jdbc.acumatica.AcumaticaConnection.class).getConnectionInfo().get("OAuthAccessToken");
  }

  /** The stand-in's answer to the URL that GetOAuthAuthorizationURL gives: a redirect with code and state. */
  static String authorize(Connection c, String state) throws Exception {
    // Only the URL text is returned; nothing listens on the callback port, because the redirect is
    // never followed.
    String url = row(c, "EXEC GetOAuthAuthorizationURL CallbackUrl='http://127.0.0.1:33333', State='" + state + "'").getString("URL");
    // HttpClient does not follow redirects by default, so the 302 comes back with its Location
    // header as sent.
    HttpResponse<Void> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.discarding());
    assertEquals(302, r.statusCode());
    return r.headers().firstValue("Location").get();
  }

  /** Access and refresh token by GetOAuthAccessToken with the code of the authorization URL. */
  String[] tokens() throws Exception {
    try (Connection c = connect("AuthScheme=OAuth;InitiateOAuth=GETANDREFRESH")) {
      String code = authorize(c, "s").replaceAll(".*code=([0-9a-f]+).*", "$1");
      ResultSet rs = row(c, "EXEC GetOAuthAccessToken AuthMode='WEB', Verifier='" + code + "'");
      assertEquals("3600", rs.getString("ExpiresIn"));
      return new String[] {rs.getString("OAuthAccessToken"), rs.getString("OAuthRefreshToken")};
    }
  }

  @Test
  void authorizationUrlIsAcceptedByTheServer() throws Exception {
    try (Connection c = connect("AuthScheme=OAuth;InitiateOAuth=GETANDREFRESH")) {
      // The state passed in comes back unchanged after the code.
      assertTrue(authorize(c, "s1").matches("http://127\\.0\\.0\\.1:33333\\?code=[0-9a-f]+&state=s1"));
    }
  }

  @Test
  void accessTokenComesForTheVerifierOnly() throws Exception {
    assertNotNull(tokens()[1]);
    try (Connection c = connect("AuthScheme=OAuth;InitiateOAuth=GETANDREFRESH")) {
      // Without a Verifier the call fails with a message that gives the user the authorization URL
      // to visit.
      SQLException e = assertThrows(SQLException.class, () -> row(c, "EXEC GetOAuthAccessToken AuthMode='WEB'"));
      assertTrue(e.getMessage().contains("Visit " + server.url() + "identity/connect/authorize?response_type=code&client_id=driver"), e.getMessage());
      // A code the server never issued is refused, and the message is just the OAuth error
      // invalid_grant.
      e = assertThrows(SQLException.class, () -> row(c, "EXEC GetOAuthAccessToken AuthMode='WEB', Verifier='123'"));
      assertEquals("invalid_grant", e.getMessage());
    }
  }

  @Test
  void refreshGivesANewToken() throws Exception {
    String[] t = tokens();
    try (Connection c = connect("AuthScheme=OAuth;InitiateOAuth=GETANDREFRESH")) {
      // The refresh token yields a different access token; passing the access token in its place
      // is refused.
      assertNotEquals(t[0], row(c, "EXEC RefreshOAuthAccessToken OAuthRefreshToken='" + t[1] + "'").getString("OAuthAccessToken"));
      assertThrows(SQLException.class, () -> row(c, "EXEC RefreshOAuthAccessToken OAuthRefreshToken='" + t[0] + "'"));
    }
  }

  @Test
  void getAndRefreshGetsATokenAndRenewsItWhenRefused() throws Exception {
    try (Connection c = connect(PASSWORD_GRANT)) {
      assertEquals("000001", row(c, SELECT).getString(1));
      String first = token(c);
      // The token is written to the settings file as soon as it is fetched.
      assertTrue(Files.readString(dir.resolve("tokens.txt")).contains("OAuthAccessToken=" + first));
      // After expireTokens the server refuses the token the driver holds, so the next query
      // succeeds only if the driver renews the token and retries.
      server.expireTokens();
      assertEquals("000001", row(c, SELECT).getString(1));
      assertNotEquals(first, token(c));
      assertTrue(Files.readString(dir.resolve("tokens.txt")).contains("OAuthAccessToken=" + token(c)));
    }
    // The next connection starts from the kept token.
    String kept = Files.readString(dir.resolve("tokens.txt"));
    // kept was read before this connection opened, so a match shows the token came from the file
    // and not from a new grant.
    try (Connection c = connect(PASSWORD_GRANT)) {
      assertEquals("000001", row(c, SELECT).getString(1));
      assertTrue(kept.contains("OAuthAccessToken=" + token(c)));
    }
    // With the file gone the driver has to run the password grant again, and the appended wrong
    // secret makes the server answer invalid_client.
    Files.delete(dir.resolve("tokens.txt"));
    try (Connection c = connect(PASSWORD_GRANT + ";OAuthClientSecret=wrong")) {
      assertEquals("invalid_client", assertThrows(SQLException.class, () -> row(c, SELECT)).getMessage());
    }
  }

  @Test
  void aRefusedStoredTokenIsRenewedOnTheFirstRequest() throws Exception {
    try (Connection c = connect(PASSWORD_GRANT)) {
      row(c, SELECT);
    }
    Path file = dir.resolve("tokens.txt");
    // Replaces only the rest of the access-token line, because . stops at a line end; the other
    // stored lines stay as they were.
    Files.writeString(file, Files.readString(file).replaceAll("OAuthAccessToken=.*", "OAuthAccessToken=refused"));
    try (Connection c = connect(PASSWORD_GRANT)) {
      assertEquals("000001", row(c, SELECT).getString(1));
      assertNotEquals("refused", token(c));
      assertTrue(Files.readString(file).contains("OAuthAccessToken=" + token(c)));
    }
  }

  @Test
  void offUsesTheGivenTokenOnly() throws Exception {
    // Under OFF only the token given in the URL is used, so after the server expires it the query
    // fails with the server's login error and no renewal happens.
    try (Connection c = connect("AuthScheme=OAuth;InitiateOAuth=OFF;OAuthAccessToken=" + tokens()[0])) {
      assertEquals("000001", row(c, SELECT).getString(1));
      server.expireTokens();
      assertTrue(assertThrows(SQLException.class, () -> row(c, SELECT)).getMessage().contains("You are not logged in"));
    }
  }

  @Test
  void refreshStartsFromTheGivenRefreshToken() throws Exception {
    // REFRESH starts from the given refresh token alone and still writes the access token it gets
    // to the settings file.
    try (Connection c = connect("AuthScheme=OAuth;InitiateOAuth=REFRESH;OAuthRefreshToken=" + tokens()[1])) {
      assertEquals("000001", row(c, SELECT).getString(1));
      assertTrue(Files.readString(dir.resolve("tokens.txt")).contains("OAuthAccessToken=" + token(c)));
    }
  }
}
