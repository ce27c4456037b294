// Stand-in for an HTTP proxy, for this driver's tests only: a forwarding proxy on the JDK's HTTP
// server, on 127.0.0.1, that passes each request (absolute URI, as a client sends it to a proxy) on
// to a loopback server such as the stand-in Acumatica server, and counts them. Given a user and
// password, it answers 407 to a request without those Basic credentials in Proxy-Authorization.
// Start: ForwardingProxy.start(port, user, password), or main(port[, user, password]).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class ForwardingProxy {
  /** Headers of one hop, or that the JDK's client and server set themselves: not passed on. */
  private static final Set<String> HOP = Set.of("connection", "content-length", "expect", "host", "upgrade", "keep-alive",
      "proxy-authorization", "proxy-connection", "transfer-encoding", "date");

  private final HttpServer http;
  private final HttpClient client = HttpClient.newBuilder().proxy(HttpClient.Builder.NO_PROXY).build();
  private final String credentials;
  private final AtomicInteger forwarded = new AtomicInteger();
  private boolean print;

  private ForwardingProxy(int port, String user, String password) throws IOException {
    credentials = user == null ? null
        : "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    http.createContext("/", this::handle);
    http.start();
  }

  /** Starts the proxy on 127.0.0.1 (port 0 picks a free port); user null: no credentials asked. */
  public static ForwardingProxy start(int port, String user, String password) throws IOException {
    return new ForwardingProxy(port, user, password);
  }

  public int port() {
    return http.getAddress().getPort();
  }

  /** The number of requests passed on so far. */
  public int forwarded() {
    return forwarded.get();
  }

  public void stop() {
    http.stop(0);
  }

  private void handle(HttpExchange ex) throws IOException {
    try {
      URI target = ex.getRequestURI();
      if (credentials != null && !credentials.equals(ex.getRequestHeaders().getFirst("Proxy-Authorization"))) {
        ex.getResponseHeaders().set("Proxy-Authenticate", "Basic realm=\"proxy\"");
        ex.sendResponseHeaders(407, -1);
        return;
      }
      // This refuses (403) any target that is not absolute or not loopback, so HTTPS CONNECT
      // tunnels and outside hosts fail; a general HTTP proxy forwards to any host.
      if (!target.isAbsolute() || !InetAddress.getByName(target.getHost()).isLoopbackAddress()) {
        ex.sendResponseHeaders(403, -1);
        return;
      }
      byte[] body = ex.getRequestBody().readAllBytes();
      HttpRequest.Builder b = HttpRequest.newBuilder(target).method(ex.getRequestMethod(),
          body.length == 0 ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
      for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
        if (!HOP.contains(h.getKey().toLowerCase())) {
          h.getValue().forEach(v -> b.header(h.getKey(), v));
        }
      }
      HttpResponse<byte[]> r = client.send(b.build(), HttpResponse.BodyHandlers.ofByteArray());
      forwarded.incrementAndGet();
      if (print) {
        System.out.println(forwarded + ": " + ex.getRequestMethod() + " " + target + " -> " + r.statusCode());
      }
      r.headers().map().forEach((name, values) -> {
        if (!HOP.contains(name.toLowerCase()) && !name.startsWith(":")) {
          ex.getResponseHeaders().put(name, values);
        }
      });
      ex.sendResponseHeaders(r.statusCode(), r.body().length == 0 ? -1 : r.body().length);
      ex.getResponseBody().write(r.body());
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      ex.sendResponseHeaders(502, -1);
    } catch (IOException e) {
      ex.sendResponseHeaders(502, -1);
    } finally {
      ex.close();
    }
  }

  public static void main(String[] args) throws IOException {
    ForwardingProxy p = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090, args.length > 2 ? args[1] : null, args.length > 2 ? args[2] : null);
    p.print = true;
    System.out.println("Forwarding proxy at 127.0.0.1:" + p.port());
  }
}
