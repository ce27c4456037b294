/*
 * Checks that a connection set up with ProxyServer, ProxyPort, ProxyUser and ProxyPassword sends
 * its HTTP requests through a ForwardingProxy that requires those credentials. The test counts the
 * response lines in the driver's log and compares that count with the proxy's forwarded count. It
 * then connects with a wrong password to see the proxy's 407 surface as an SQLException.
 */
package TorteVo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import org.junit.jupiter.api.Test;
import stubserver.ForwardingProxy;
import stubserver.StubServer;

/** ProxyServer, ProxyPort, ProxyUser, ProxyPassword: the connection's requests go through a forwarding proxy to the stand-in. */
class ProxyTest {
  @Test
  void everyRequestGoesThroughTheProxyWithBasicCredentials() throws Exception {
    StubServer server = StubServer.start(0, Path.of("stubs/data.json"));
    ForwardingProxy proxy = ForwardingProxy.start(0, "puser", "ppw");
    try {
      Path log = Files.createTempDirectory("proxy").resolve("driver");
      // The URL ends with ProxyPassword=, so either the right password or the wrong one can be
      // appended.
      String url = "jdbc:acumatica:Url=" + server.url() + ";User=admin;Password=pw;Company=Demo;ProxyServer=127.0.0.1;ProxyPort=" + proxy.port()
          + ";ProxyUser=puser;ProxyPassword=";
      try (Connection c = DriverManager.getConnection(url + "ppw;Verbosity=2;Logfile=" + log)) {
        ResultSet rs = c.createStatement().executeQuery("SELECT CustomerID FROM Customer WHERE CustomerID = 'C001'");
        assertTrue(rs.next());
      }
      // Each logged response status is counted as one request the driver sent.
      long sent = Files.readAllLines(Path.of(log + ".log")).stream().filter(l -> l.contains("Response status:")).count();
      assertTrue(sent > 1);
      // Equal counts mean no request went around the proxy.
      assertEquals(sent, proxy.forwarded());
      // ConnectOnOpen makes getConnection contact the server at once, so the proxy's 407 is raised
      // there.
      assertTrue(assertThrows(java.sql.SQLException.class, () -> DriverManager.getConnection(url + "wrong;ConnectOnOpen=true")).getMessage().contains("407"));
    } finally {
      proxy.stop();
      server.stop();
    }
  }
}
