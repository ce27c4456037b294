/*
 * Builds a JDK HttpRequest from a RestRequest's URL, headers, timeout and body, sends it, and
 * keeps the status, headers and body text for the getters, which stay empty or null until send has
 * run. With cookies on, both header maps hold cookies instead of headers: getResponseHeaders the
 * ones set by the response, getHeaders the ones parsed from the sent Cookie header.
 */
package TorteVo;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * One HTTP exchange of a RestRequest on the JDK's HTTP client. A status of 400 or more throws the
 * error that the handler (a BaseResponse) builds, or one with the message found at the request's
 * "errormessagepath"s; a success goes to the handler, or to the request's output stream.
 */
public class HttpCall {
  private final RestRequest request;
  private final ResponseHandler handler;
  private String body;
  private final Response response = new Response();
  private Hashtable<String, Object> responseHeaders = new Hashtable<>();
  private final Hashtable<String, Object> sentHeaders = new Hashtable<>();

  public HttpCall(RestRequest request, ResponseHandler handler) {
    this.request = request;
    this.handler = handler;
  }

  public void setBody(String body) {
    this.body = body;
  }

  public void setAuthorization(String authorization) {
    request.setAuthorization(authorization);
  }

  public void send(String method) throws ProcessingException {
    HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(request.url));
    List<String> h = request.headers();
    // headers() is read as alternating name and value, so the loop steps by two; a name sent twice
    // keeps only its last value in sentHeaders.
    for (int i = 0; i < h.size(); i += 2) {
      b.header(h.get(i), h.get(i + 1));
      sentHeaders.put(h.get(i), h.get(i + 1));
    }
    // A missing or non-numeric timeout gives 0, and then no request timeout is set; "30" gives 30
    // seconds.
    int timeout = PlatformUtil.parseInt(request.params.get("timeout"), 0);
    if (timeout > 0) {
      b.timeout(Duration.ofSeconds(timeout));
    }
    // A stream input takes precedence over the text body; with neither, the request has no body.
    b.method(method.toUpperCase(), request.input != null ? HttpRequest.BodyPublishers.ofInputStream(() -> request.input)
        : body != null ? HttpRequest.BodyPublishers.ofString(body) : HttpRequest.BodyPublishers.noBody());
    request.log.log(2, "HTTP", method.toUpperCase() + " " + request.url);
    if (body != null) {
      request.log.log(3, "HTTP", "Request body: " + body);
    }
    HttpResponse<byte[]> r;
    try {
      r = request.client.send(b.build(), HttpResponse.BodyHandlers.ofByteArray());
    } catch (IOException e) {
      // An I/O failure is retried only when some hook asks for a retry and there is no stream
      // input, which may already have been read; clearing the hooks first keeps the retry from
      // retrying again.
      if (request.hooks.stream().anyMatch(k -> k.retry) && request.input == null) {
        request.hooks.clear();
        send(method);
        return;
      }
      throw new ProcessingException("io", "Could not reach " + request.url + ": " + PlatformUtil.toText(e), e);
    } catch (InterruptedException e) {
      // Restores the interrupt flag that catching InterruptedException cleared, so callers further
      // up still see it.
      Thread.currentThread().interrupt();
      throw new ProcessingException("interrupted", "The request to " + request.url + " was interrupted.", e);
    }
    response.status = r.statusCode();
    for (Map.Entry<String, List<String>> e : r.headers().map().entrySet()) {
      // Only the first value of each header is kept, under a lower-case name, while every
      // set-cookie value is parsed when cookies are on.
      response.headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
      if (request.useCookies && e.getKey().equalsIgnoreCase("set-cookie")) {
        for (String c : e.getValue()) {
          Cookie cookie = Cookie.parse(c);
          if (cookie != null) {
            // Cookies that Cookie.parse returns as null are dropped; a later cookie with the same
            // name replaces an earlier one.
            responseHeaders.put(cookie.getName(), cookie.getValue());
          }
        }
      }
    }
    if (!request.useCookies) {
      // Without cookies, responseHeaders becomes a copy of the header map, so later changes to
      // response.headers do not show in it.
      responseHeaders = new Hashtable<>(response.headers);
    }
    // The body is decoded as UTF-8 whatever charset the response declares.
    content = new String(r.body(), StandardCharsets.UTF_8);
    request.log.log(2, "HTTP", "Response status: " + response.status);
    if (request.log.isEnabled(3, "HTTP")) {
      // When the bytes go to an output stream, only their count is logged, not the body.
      request.log.log(3, "HTTP", "Response headers: " + response.headers + "\r\nResponse body: " + (request.output != null ? r.body().length + " bytes" : content));
    }
    if (response.status >= 400) {
      // A handler that is not a BaseResponse cannot build the error, so a JsonFieldErrorResponse
      // over the request's params does it instead.
      BaseResponse error = handler instanceof BaseResponse ? (BaseResponse) handler : new JsonFieldErrorResponse(request.params, true);
      error.handleResponse(response.status, response.headers, content);
      error.collectErrorFields();
      throw error.buildException();
    }
    try {
      // With an output stream the raw bytes go there and the handler is not called.
      if (request.output != null) {
        request.output.write(r.body());
      } else if (handler != null) {
        handler.handleResponse(response.status, response.headers, content);
      }
    } catch (IOException e) {
      throw new ProcessingException("io", PlatformUtil.toText(e), e);
    }
  }

  private String content;

  public String getContent() {
    return content;
  }

  public Response getResponse() {
    return response;
  }

  /** The response's headers (names in lower case), or with cookies on, the cookies it set. */
  public Hashtable<String, Object> getResponseHeaders() {
    return responseHeaders;
  }

  /** The headers the call sent, or with cookies on, the cookies it sent. */
  public Hashtable<String, Object> getHeaders() {
    if (!request.useCookies) {
      return sentHeaders;
    }
    Hashtable<String, Object> cookies = new Hashtable<>();
    // The sent Cookie header is split on ';' into name=value pairs; with none sent, parse("")
    // yields no pairs and the map is empty.
    for (Object p : HeaderParam.parse(String.valueOf(sentHeaders.getOrDefault("Cookie", "")))) {
      cookies.put(((HeaderParam) p).getName(), ((HeaderParam) p).getValue());
    }
    return cookies;
  }

  public void close() {
  }

  /** The status (0 before a response came) and headers of the response. */
  public static class Response {
    int status;
    final Hashtable<String, String> headers = new Hashtable<>();

    public int getStatusCode() {
      return status;
    }

    public Hashtable<String, String> getHeaders() {
      return headers;
    }
  }
}
