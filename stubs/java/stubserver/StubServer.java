// Stand-in for the Acumatica ERP server, for this driver's tests only. It answers the contract-based
// REST calls the driver makes (version, login/logout, swagger.json, entity GET/PUT/DELETE, actions
// with 202/Location polling, files) and the reads of its OData 3 and 4 services on 127.0.0.1,
// working on entities held in memory, seeded from one data file (stubs/data.json).
// Start: StubServer.start(port, dataFile), or main(port, dataFile).
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

public final class StubServer {
  static final ObjectMapper JSON = new ObjectMapper();
  private static final Map<String, String[]> WRAPPERS = new LinkedHashMap<>();
  private static final DateTimeFormatter DATE_OUT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");
  private static final String NOT_FOUND = "No entity satisfies the condition.";

  static {
    String[][] w = {{"String", "string", null}, {"Decimal", "number", "double"}, {"Double", "number", "double"},
      {"Int", "integer", "int32"}, {"Short", "integer", "int32"}, {"Long", "integer", "int64"},
      {"Byte", "integer", "int32"}, {"Boolean", "boolean", null}, {"DateTime", "string", "date-time"},
      {"Guid", "string", "uuid"}};
    for (String[] x : w) {
      WRAPPERS.put(x[0], new String[] {x[1], x[2]});
    }
  }

  private final HttpServer http;
  private final JsonNode conf;
  private final JsonNode model;
  private final Map<String, List<ObjectNode>> data = new LinkedHashMap<>();
  private final Map<String, byte[]> files = new HashMap<>();
  private final Set<String> sessions = new HashSet<>();
  private final Map<String, Object[]> jobs = new HashMap<>();
  private final Map<String, Long> tokens = new HashMap<>();
  private final Map<String, String> codes = new HashMap<>();
  private final Map<String, String> refreshTokens = new HashMap<>();
  private final Map<String, List<ObjectNode>> deleted = new HashMap<>();

  private StubServer(int port, JsonNode conf) throws IOException {
    this.conf = conf;
    this.model = conf.get("model");
    conf.get("data").fields().forEachRemaining(e -> {
      List<ObjectNode> rows = new ArrayList<>();
      for (JsonNode flat : e.getValue()) {
        ObjectNode rec = seed(e.getKey(), flat, e.getKey() + "/" + keysOf(e.getKey(), flat, true));
        recalc(rec);
        rows.add(rec);
      }
      data.put(e.getKey(), rows);
    });
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    http.createContext("/", this::handle);
    http.start();
  }

  /** Starts the stand-in on 127.0.0.1 (port 0 picks a free port) with the entities of the data file. */
  public static StubServer start(int port, Path dataFile) throws IOException {
    return new StubServer(port, JSON.readTree(dataFile.toFile()));
  }

  public int port() {
    return http.getAddress().getPort();
  }

  /** The site root, e.g. http://127.0.0.1:8089/, as the driver's Url property takes it. */
  public String url() {
    return "http://127.0.0.1:" + port() + "/";
  }

  public void stop() {
    http.stop(0);
  }

  /** The entity types and their fields that swagger.json tells, live: a test changes them behind the driver's back. */
  public ObjectNode model() {
    return (ObjectNode) model;
  }

  public static void main(String[] args) throws IOException {
    StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
        Path.of(args.length > 1 ? args[1] : "stubs/data.json"));
    System.out.println("Stand-in Acumatica server at " + s.url() + " (user admin / pw, tenant Demo)");
  }

  // ---- model and values ----

  private JsonNode fields(String type) {
    return model.get(type).get("fields");
  }

  private static boolean scalar(JsonNode type) {
    return type.isTextual() && WRAPPERS.containsKey(type.asText());
  }

  private static String child(JsonNode type) {
    return type.isArray() ? type.get(0).asText() : type.asText();
  }

  private List<String> keys(String type) {
    List<String> k = new ArrayList<>();
    model.get(type).path("keys").forEach(x -> k.add(x.asText()));
    return k;
  }

  static JsonNode getCi(JsonNode o, String name) {
    if (o.has(name)) {
      return o.get(name);
    }
    for (Iterator<String> it = o.fieldNames(); it.hasNext();) {
      String f = it.next();
      if (f.equalsIgnoreCase(name)) {
        return o.get(f);
      }
    }
    return null;
  }

  private static String val(JsonNode rec, String field) {
    JsonNode v = rec.path(field).path("value");
    return v.isNull() || v.isMissingNode() ? "" : v.asText();
  }

  private static BigDecimal num(JsonNode rec, String field) {
    return val(rec, field).isEmpty() ? BigDecimal.ZERO : new BigDecimal(val(rec, field));
  }

  private static ObjectNode wrap(JsonNode v) {
    ObjectNode o = JSON.createObjectNode();
    o.set("value", v);
    return o;
  }

  private static JsonNode dec(BigDecimal b) {
    b = b.stripTrailingZeros();
    return JSON.getNodeFactory().numberNode(b.scale() < 0 ? b.setScale(0) : b);
  }

  static OffsetDateTime parseDate(String s) {
    s = s.trim().replaceFirst("(\\d) (\\d\\d:?\\d\\d)$", "$1+$2").replace(' ', 'T').replaceFirst("([+-]\\d\\d)(\\d\\d)$", "$1:$2");
    try {
      return OffsetDateTime.parse(s);
    } catch (DateTimeParseException e) {
      try {
        return LocalDateTime.parse(s).atOffset(ZoneOffset.UTC);
      } catch (DateTimeParseException e2) {
        return LocalDate.parse(s.length() > 10 ? s.substring(0, 10) : s).atStartOfDay().atOffset(ZoneOffset.UTC);
      }
    }
  }

  /** Turns a sent value into the field's type; an IllegalArgumentException carries the field error. */
  private static JsonNode coerce(String type, JsonNode v) {
    if (v == null || v.isNull() || v.isContainerNode()) {
      return NullNode.instance;
    }
    String s = v.asText().trim();
    try {
      switch (type) {
        case "String": return JSON.getNodeFactory().textNode(v.asText());
        case "Decimal":
        case "Double": return dec(new BigDecimal(s));
        case "Boolean":
          if (!s.matches("(?i)true|false|1|0")) {
            throw new IllegalArgumentException();
          }
          return JSON.getNodeFactory().booleanNode(s.equalsIgnoreCase("true") || s.equals("1"));
        case "DateTime": return JSON.getNodeFactory().textNode(parseDate(s).format(DATE_OUT));
        case "Guid": return JSON.getNodeFactory().textNode(UUID.fromString(s).toString());
        default: return JSON.getNodeFactory().numberNode(Long.parseLong(s));
      }
    } catch (RuntimeException e) {
      throw new IllegalArgumentException("The value '" + s + "' cannot be converted to " + type + ".");
    }
  }

  /** Builds a stored record from a flat record of the data file. */
  private ObjectNode seed(String type, JsonNode flat, String idSeed) {
    ObjectNode rec = JSON.createObjectNode();
    rec.put("id", flat.has("id") ? flat.get("id").asText()
        : UUID.nameUUIDFromBytes(idSeed.getBytes(StandardCharsets.UTF_8)).toString());
    JsonNode fields = fields(type);
    flat.fields().forEachRemaining(e -> {
      String f = e.getKey();
      JsonNode v = e.getValue(), t = fields.get(f);
      if (f.equals("files")) {
        ArrayNode fl = rec.putArray("files");
        for (JsonNode file : v) {
          String id = file.get("id").asText().toLowerCase();
          files.put(id, file.get("text").asText().getBytes(StandardCharsets.UTF_8));
          fl.addObject().put("id", id).put("filename", file.get("filename").asText());
        }
      } else if (f.equals("custom")) {
        rec.set("custom", v);
      } else if (f.equals("archived")) {
        rec.put("__archived", v.asBoolean());
      } else if (f.equals("note")) {
        rec.set("note", wrap(v));
      } else if (t != null && scalar(t)) {
        rec.set(f, wrap(coerce(t.asText(), v)));
      } else if (t != null && t.isArray()) {
        ArrayNode rows = rec.putArray(f);
        for (int i = 0; i < v.size(); i++) {
          rows.add(seed(child(t), v.get(i), idSeed + "/" + f + "/" + i));
        }
      } else if (t != null) {
        rec.set(f, seed(child(t), v, idSeed + "/" + f));
      }
    });
    if (fields.has("NoteID")) {
      rec.set("NoteID", wrap(rec.get("id")));
    }
    return rec;
  }

  private String keysOf(String type, JsonNode rec, boolean flat) {
    StringBuilder sb = new StringBuilder();
    for (String k : keys(type)) {
      sb.append(sb.length() == 0 ? "" : "/").append(flat ? rec.path(k).asText() : val(rec, k));
    }
    return sb.toString();
  }

  /** Line amounts and the order total follow the lines of a document with Details. */
  private static void recalc(ObjectNode rec) {
    if (!rec.has("Details")) {
      return;
    }
    BigDecimal total = BigDecimal.ZERO;
    int line = 0;
    for (JsonNode d : rec.get("Details")) {
      BigDecimal amt = num(d, "OrderQty").multiply(num(d, "UnitPrice"));
      ((ObjectNode) d).set("ExtendedPrice", wrap(dec(amt)));
      ((ObjectNode) d).set("LineNbr", wrap(JSON.getNodeFactory().numberNode(++line)));
      total = total.add(amt);
    }
    rec.set("OrderTotal", wrap(dec(total)));
  }

  // ---- HTTP ----

  private static final class Fail extends RuntimeException {
    final int status;
    final JsonNode body;

    Fail(int status, JsonNode body) {
      super(body.toString());
      this.status = status;
      this.body = body;
    }
  }

  private static Fail fail(int status, String msg) {
    ObjectNode o = JSON.createObjectNode().put("message", msg).put("exceptionMessage", msg);
    return new Fail(status, o);
  }

  private static void send(HttpExchange ex, int status, Object body, String type) throws IOException {
    byte[] b = body == null ? null : body instanceof byte[] ? (byte[]) body
        : JSON.writeValueAsBytes(body);
    if (b != null) {
      ex.getResponseHeaders().set("Content-Type", type);
    }
    ex.sendResponseHeaders(status, b == null ? -1 : b.length);
    if (b != null) {
      ex.getResponseBody().write(b);
    }
  }

  private static void send(HttpExchange ex, int status, JsonNode body) throws IOException {
    send(ex, status, body, "application/json; charset=utf-8");
  }

  private static String decode(String s, boolean plusIsSpace) {
    return URLDecoder.decode(plusIsSpace ? s : s.replace("+", "%2B"), StandardCharsets.UTF_8);
  }

  private synchronized void handle(HttpExchange ex) throws IOException {
    try {
      route(ex);
    } catch (Fail f) {
      send(ex, f.status, f.body);
    } catch (Exception e) {
      send(ex, 500, fail(500, String.valueOf(e)).body);
    } finally {
      ex.close();
    }
  }

  private void route(HttpExchange ex) throws IOException {
    List<String> segs = new ArrayList<>();
    for (String s : ex.getRequestURI().getRawPath().split("/")) {
      if (!s.isEmpty()) {
        segs.add(decode(s, false));
      }
    }
    Map<String, String> q = query(ex);
    if (odata(ex, segs, q)) {
      return;
    }
    int at = segs.indexOf("entity");
    String method = ex.getRequestMethod().toUpperCase();
    if (segs.size() >= 3 && segs.get(segs.size() - 3).equals("identity") && segs.get(segs.size() - 2).equals("connect")) {
      identity(ex, segs.get(segs.size() - 1));
      return;
    }
    if (at < 0) {
      throw fail(404, "No HTTP resource was found that matches the request URI '" + ex.getRequestURI() + "'.");
    }
    StringBuilder site = new StringBuilder("/");
    segs.subList(0, at).forEach(s -> site.append(s).append('/'));
    List<String> rest = segs.subList(at + 1, segs.size());
    if (rest.isEmpty() && method.equals("GET")) {
      send(ex, 200, version());
      return;
    }
    if (rest.size() == 2 && rest.get(0).equals("auth") && method.equals("POST")) {
      auth(ex, rest.get(1));
      return;
    }
    if (rest.size() < 3 || !endpoints().contains(rest.get(0) + "/" + rest.get(1))) {
      throw fail(404, "No HTTP resource was found that matches the request URI '" + ex.getRequestURI() + "'.");
    }
    if (!loggedIn(ex)) {
      throw fail(401, "You are not logged in.");
    }
    String ep = site + "entity/" + rest.get(0) + "/" + rest.get(1) + "/";
    List<String> r = rest.subList(2, rest.size());
    if (r.size() == 1 && r.get(0).equals("swagger.json") && method.equals("GET")) {
      send(ex, 200, swagger());
      return;
    }
    if (r.size() == 2 && r.get(0).equals("files") && method.equals("GET")) {
      byte[] b = files.get(r.get(1).toLowerCase());
      if (b == null) {
        throw fail(404, "The file " + r.get(1) + " cannot be found in the system.");
      }
      send(ex, 200, b, "application/octet-stream");
      return;
    }
    String type = null;
    for (Iterator<String> it = model.fieldNames(); it.hasNext();) {
      String n = it.next();
      if (n.equalsIgnoreCase(r.get(0)) && (model.get(n).has("keys") || model.get(n).has("inquiry"))) {
        type = n;
      }
    }
    if (type == null) {
      throw fail(404, "The entity " + r.get(0) + " cannot be found in the system.");
    }
    List<String> tail = new ArrayList<>(r.subList(1, r.size()));
    int n = tail.size();
    if (model.get(type).has("inquiry") && !(method.equals("PUT") && n == 0)) {
      throw fail(405, "The requested resource does not support http method '" + method + "'.");
    }
    if (method.equals("GET") && n == 3 && tail.get(1).equals("status")) {
      poll(ex, tail.get(2));
    } else if (method.equals("GET") && n == 0) {
      list(ex, type, q, ep);
    } else if (method.equals("GET") && n > 0) {
      send(ex, 200, project(type, find(type, tail), 1, q, ep, true));
    } else if (method.equals("PUT") && n >= 3 && tail.get(n - 2).equals("files")) {
      upload(find(type, tail.subList(0, n - 2)), tail.get(n - 1), ex.getRequestBody().readAllBytes());
      send(ex, 204, null, null);
    } else if (method.equals("PUT") && n == 0) {
      send(ex, 200, put(type, body(ex), q, ep));
    } else if (method.equals("DELETE") && n > 0) {
      ObjectNode gone = find(type, tail);
      data.get(type).remove(gone);
      deleted.computeIfAbsent(type, t -> new ArrayList<>()).add(gone);
      send(ex, 204, null, null);
    } else if (method.equals("POST") && n == 1 && model.get(type).path("actions").has(tail.get(0))) {
      action(ex, type, tail.get(0), body(ex), ep);
    } else {
      throw fail(405, "The requested resource does not support http method '" + method + "'.");
    }
  }

  /** The query options by lower-case name. */
  private static Map<String, String> query(HttpExchange ex) {
    Map<String, String> q = new HashMap<>();
    String rawQuery = ex.getRequestURI().getRawQuery();
    for (String p : rawQuery == null ? new String[0] : rawQuery.split("&")) {
      int eq = p.indexOf('=');
      q.put(decode(eq < 0 ? p : p.substring(0, eq), true).toLowerCase(), eq < 0 ? "" : decode(p.substring(eq + 1), true));
    }
    return q;
  }

  private static ObjectNode body(HttpExchange ex) throws IOException {
    byte[] b = ex.getRequestBody().readAllBytes();
    JsonNode n = b.length == 0 ? JSON.createObjectNode() : JSON.readTree(b);
    if (!n.isObject()) {
      throw fail(400, "The request body must be a JSON object.");
    }
    return (ObjectNode) n;
  }

  private List<String> endpoints() {
    List<String> l = new ArrayList<>();
    conf.get("endpoints").forEach(e -> l.add(e.asText()));
    return l;
  }

  private ObjectNode version() {
    ObjectNode o = JSON.createObjectNode();
    o.putObject("version").put("acumaticaBuildVersion", conf.get("version").asText());
    return o;
  }

  // ---- session ----

  private void auth(HttpExchange ex, String what) throws IOException {
    if (what.equals("logout")) {
      sessions.removeAll(cookies(ex));
      send(ex, 204, null, null);
      return;
    }
    if (!what.equals("login")) {
      throw fail(404, "No HTTP resource was found that matches the request URI '" + ex.getRequestURI() + "'.");
    }
    ObjectNode b = body(ex);
    String tenant = b.path(b.has("tenant") ? "tenant" : "company").asText("");
    if (!user(b.path("name").asText(""), b.path("password").asText(""), tenant)) {
      throw fail(500, "Invalid credentials. Please try again.");
    }
    String sid = UUID.randomUUID().toString().replace("-", "");
    sessions.add(sid);
    ex.getResponseHeaders().add("Set-Cookie", "ASP.NET_SessionId=" + sid + "; path=/; HttpOnly");
    ex.getResponseHeaders().add("Set-Cookie", ".ASPXAUTH=" + sid.toUpperCase() + "; path=/; HttpOnly");
    ex.getResponseHeaders().add("Set-Cookie", "UserBranch=16; path=/");
    send(ex, 204, null, null);
  }

  private boolean user(String name, String password, String tenant) {
    for (JsonNode u : conf.get("users")) {
      if (u.get("name").asText().equalsIgnoreCase(name) && u.get("password").asText().equals(password)
          && (tenant.isEmpty() || u.get("tenant").asText().equalsIgnoreCase(tenant))) {
        return true;
      }
    }
    return false;
  }

  /** The session ids among the request's cookies. */
  private static Set<String> cookies(HttpExchange ex) {
    Set<String> ids = new HashSet<>();
    for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
      for (String kv : h.split(";")) {
        String[] p = kv.trim().split("=", 2);
        if (p.length == 2 && p[0].equals("ASP.NET_SessionId")) {
          ids.add(p[1].trim());
        }
      }
    }
    return ids;
  }

  private boolean loggedIn(HttpExchange ex) {
    for (String id : cookies(ex)) {
      // A session id stays valid until a logout removes it. This stub has no idle timeout, while
      // Acumatica ends a session that has been idle too long, so a test here never sees a session
      // lapse on its own.
      if (sessions.contains(id)) {
        return true;
      }
    }
    String auth = ex.getRequestHeaders().getFirst("Authorization");
    if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
      String[] up = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
      return up.length == 2 && user(up[0], up[1], "");
    }
    if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
      Long until = tokens.get(auth.substring(7).trim());
      return until != null && until > System.currentTimeMillis();
    }
    return false;
  }

  // ---- OAuth (identity/connect) ----

  /**
   * authorize approves at once: a redirect to redirect_uri with a code and the state. token answers
   * the authorization_code, password and refresh_token grants of a client of the data file.
   */
  private void identity(HttpExchange ex, String what) throws IOException {
    boolean authorize = what.equals("authorize");
    if (!authorize && !what.equals("token")) {
      throw fail(404, "No HTTP resource was found that matches the request URI '" + ex.getRequestURI() + "'.");
    }
    Map<String, String> f = new HashMap<>();
    String raw = authorize ? ex.getRequestURI().getRawQuery() : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    for (String p : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
      String[] kv = p.split("=", 2);
      f.put(decode(kv[0], true), kv.length < 2 ? "" : decode(kv[1], true));
    }
    JsonNode client = null;
    for (JsonNode c : conf.get("clients")) {
      if (c.get("id").asText().equals(f.get("client_id")) && (authorize || c.get("secret").asText().equals(f.get("client_secret")))) {
        client = c;
      }
    }
    if (client == null) {
      throw oauthError(401, "invalid_client");
    }
    String id = client.get("id").asText();
    // The code is issued at once, with no sign-in or consent step. Acumatica's authorization
    // endpoint first has the user sign in before it redirects with a code.
    if (authorize) {
      String redirect = f.get("redirect_uri");
      if (!"code".equals(f.get("response_type")) || redirect == null) {
        throw oauthError(400, "unsupported_response_type");
      }
      String code = UUID.randomUUID().toString().replace("-", "");
      codes.put(code, id);
      String state = f.get("state") == null ? "" : "&state=" + java.net.URLEncoder.encode(f.get("state"), StandardCharsets.UTF_8);
      ex.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code + state);
      send(ex, 302, null, null);
      return;
    }
    String grant = f.getOrDefault("grant_type", "");
    boolean ok;
    switch (grant) {
      case "password": ok = user(f.getOrDefault("username", ""), f.getOrDefault("password", ""), ""); break;
      case "authorization_code": ok = id.equals(codes.remove(f.get("code"))); break;
      case "refresh_token": ok = id.equals(refreshTokens.get(f.get("refresh_token"))); break;
      default: throw oauthError(400, "unsupported_grant_type");
    }
    if (!ok) {
      throw oauthError(400, "invalid_grant");
    }
    String access = UUID.randomUUID().toString().replace("-", "");
    String refresh = grant.equals("refresh_token") ? f.get("refresh_token") : UUID.randomUUID().toString().replace("-", "");
    tokens.put(access, System.currentTimeMillis() + 1000 * client.get("lifetime").asLong());
    refreshTokens.put(refresh, id);
    send(ex, 200, JSON.createObjectNode().put("access_token", access).put("token_type", "Bearer")
        .put("expires_in", client.get("lifetime").asLong()).put("refresh_token", refresh));
  }

  private static Fail oauthError(int status, String error) {
    return new Fail(status, JSON.createObjectNode().put("error", error));
  }

  /** Lets every token issued so far expire, as time would (for tests). */
  public synchronized void expireTokens() {
    tokens.replaceAll((token, until) -> 0L);
  }

  // ---- swagger.json ----

  private ObjectNode swagger() throws IOException {
    ObjectNode doc = JSON.createObjectNode().put("swagger", "2.0");
    doc.putObject("info").put("version", "4");
    ObjectNode defs = doc.putObject("definitions");
    ObjectNode paths = doc.putObject("paths");
    defs.set("Entity", JSON.readTree("{\"type\":\"object\",\"properties\":{"
        + "\"id\":{\"type\":\"string\",\"format\":\"uuid\"},\"rowNumber\":{\"type\":\"integer\",\"format\":\"int64\"},"
        + "\"note\":{\"$ref\":\"#/definitions/StringValue\"},\"custom\":{\"type\":\"object\"},"
        + "\"error\":{\"type\":\"string\"},\"_links\":{\"type\":\"object\"},"
        + "\"files\":{\"type\":\"array\",\"items\":{\"$ref\":\"#/definitions/FileLink\"}}}}"));
    defs.set("FileLink", JSON.readTree("{\"type\":\"object\",\"properties\":{\"id\":{\"type\":\"string\","
        + "\"format\":\"uuid\"},\"filename\":{\"type\":\"string\"},\"href\":{\"type\":\"string\",\"format\":\"uri\"}}}"));
    WRAPPERS.forEach((w, t) -> {
      ObjectNode v = defs.putObject(w + "Value").put("type", "object").putObject("properties").putObject("value")
          .put("type", t[0]);
      if (t[1] != null) {
        v.put("format", t[1]);
      }
    });
    for (Iterator<String> it = model.fieldNames(); it.hasNext();) {
      String type = it.next();
      ArrayNode all = defs.putObject(type).putArray("allOf");
      all.addObject().put("$ref", "#/definitions/Entity");
      ObjectNode props = all.addObject().put("type", "object").putObject("properties");
      fields(type).fields().forEachRemaining(f -> {
        if (scalar(f.getValue())) {
          props.putObject(f.getKey()).put("$ref", "#/definitions/" + f.getValue().asText() + "Value");
        } else if (f.getValue().isArray()) {
          props.putObject(f.getKey()).put("type", "array").putObject("items")
              .put("$ref", "#/definitions/" + child(f.getValue()));
        } else {
          props.putObject(f.getKey()).put("$ref", "#/definitions/" + f.getValue().asText());
        }
      });
      JsonNode m = model.get(type);
      if (m.has("inquiry")) {
        op(paths, "/" + type, "put", type, "PutEntity");
      } else if (m.has("keys")) {
        op(paths, "/" + type, "get", type, "GetList");
        op(paths, "/" + type, "put", type, "PutEntity");
        op(paths, "/" + type + "/{ids}", "get", type, "GetById");
        op(paths, "/" + type + "/{ids}", "delete", type, "DeleteById");
        op(paths, "/" + type + "/{ids}/files/{filename}", "put", type, "PutFile");
        m.path("actions").fieldNames().forEachRemaining(a -> op(paths, "/" + type + "/" + a, "post", type, "Invoke_" + a));
      }
    }
    return doc;
  }

  /** An operation as the driver reads it: the entity it is tagged with and its id. */
  private static void op(ObjectNode paths, String path, String method, String type, String id) {
    ObjectNode o = (paths.has(path) ? (ObjectNode) paths.get(path) : paths.putObject(path)).putObject(method);
    o.putArray("tags").add(type);
    o.put("operationId", type + "_" + id);
  }

  // ---- reading ----

  private ObjectNode find(String type, List<String> segs) {
    List<String> k = keys(type), vals = new ArrayList<>();
    segs.forEach(s -> vals.addAll(List.of(s.split("/"))));
    for (ObjectNode rec : data.get(type)) {
      boolean hit = vals.size() == 1 && rec.get("id").asText().equalsIgnoreCase(vals.get(0));
      for (int i = 0; !hit && vals.size() == k.size() && i < k.size() && val(rec, k.get(i)).equalsIgnoreCase(vals.get(i)); i++) {
        hit = i == k.size() - 1;
      }
      if (hit) {
        return rec;
      }
    }
    throw fail(404, NOT_FOUND);
  }

  /** Whether a $filter path names a value field of the entity (through its child collections/objects). */
  private boolean known(String type, String path) {
    String[] p = path.split("/");
    for (int i = 0; i < p.length; i++) {
      boolean last = i == p.length - 1;
      if (last && (p[i].equals("id") || p[i].equals("note") || p[i].equalsIgnoreCase("rowNumber"))) {
        return true;
      }
      JsonNode t = getCi(fields(type), p[i]);
      if (t == null || scalar(t) != last) {
        return false;
      }
      type = child(t);
    }
    return true;
  }

  private void list(HttpExchange ex, String type, Map<String, String> q, String ep) throws IOException {
    boolean archived = "SHOW".equalsIgnoreCase(ex.getRequestHeaders().getFirst("PX-ApiArchive"));
    ArrayNode out = JSON.createArrayNode();
    for (ObjectNode rec : page(type, q, archived)) {
      out.add(project(type, rec, out.size() + 1, q, ep, false));
    }
    send(ex, 200, out);
  }

  /** The records that pass $filter, from $skip on, at most $top; archived ones only if asked for. */
  private List<ObjectNode> page(String type, Map<String, String> q, boolean archived) {
    Predicate<JsonNode> filter = r -> true;
    int skip, top;
    try {
      if (!q.getOrDefault("$filter", "").isBlank()) {
        filter = Filter.parse(q.get("$filter"), p -> known(type, p));
      }
      skip = Integer.parseInt(q.getOrDefault("$skip", "0"));
      top = Integer.parseInt(q.getOrDefault("$top", "" + Integer.MAX_VALUE));
    } catch (RuntimeException e) {
      throw fail(400, "The query is invalid: " + e.getMessage());
    }
    List<ObjectNode> out = new ArrayList<>();
    for (ObjectNode rec : data.get(type)) {
      if ((archived || !rec.path("__archived").asBoolean()) && filter.test(rec) && skip-- <= 0 && out.size() < top) {
        out.add(rec);
      }
    }
    return out;
  }

  private static List<String> split(Map<String, String> q, String key) {
    List<String> l = new ArrayList<>();
    for (String s : q.getOrDefault(key, "").split(",")) {
      if (!s.isBlank()) {
        l.add(s.trim());
      }
    }
    return l;
  }

  private ObjectNode project(String type, ObjectNode rec, int row, Map<String, String> q, String ep, boolean withFiles) {
    ObjectNode o = project(type, rec, row, split(q, "$select"), split(q, "$expand"));
    ObjectNode custom = o.putObject("custom");
    for (String c : split(q, "$custom")) {
      String[] vf = c.split("\\.", 2);
      JsonNode v = vf.length < 2 ? null : rec.path("custom").path(vf[0]).get(vf[1]);
      if (v != null) {
        String t = v.isNumber() ? "CustomDecimalField" : v.isBoolean() ? "CustomBooleanField" : "CustomStringField";
        custom.withObjectProperty(vf[0]).putObject(vf[1]).put("type", t).set("value", v);
      }
    }
    if (rec.has("files") && (withFiles || has(split(q, "$expand"), "files"))) {
      ArrayNode fl = o.putArray("files");
      rec.get("files").forEach(f -> fl.add(((ObjectNode) f.deepCopy()).put("href", ep + "files/" + f.get("id").asText())));
    }
    return o;
  }

  private static boolean has(List<String> l, String name) {
    return l.stream().anyMatch(s -> s.equalsIgnoreCase(name));
  }

  private static List<String> sub(List<String> l, String name) {
    List<String> r = new ArrayList<>();
    l.stream().filter(s -> s.regionMatches(true, 0, name + "/", 0, name.length() + 1))
        .forEach(s -> r.add(s.substring(name.length() + 1)));
    return r;
  }

  private ObjectNode project(String type, JsonNode rec, int row, List<String> select, List<String> expand) {
    ObjectNode o = JSON.createObjectNode().put("id", rec.get("id").asText()).put("rowNumber", row);
    if (rec.has("note") && (select.isEmpty() || has(select, "note"))) {
      o.set("note", rec.get("note"));
    }
    fields(type).fields().forEachRemaining(f -> {
      String name = f.getKey();
      JsonNode t = f.getValue(), v = rec.get(name);
      List<String> subSel = sub(select, name), subExp = sub(expand, name);
      if (scalar(t)) {
        if (select.isEmpty() || has(select, name)) {
          o.set(name, v == null ? JSON.createObjectNode() : v);
        }
      } else if (v != null && (has(expand, name) || has(select, name) || !subSel.isEmpty() || !subExp.isEmpty())) {
        if (t.isArray()) {
          ArrayNode a = o.putArray(name);
          for (int i = 0; i < v.size(); i++) {
            a.add(project(child(t), v.get(i), i + 1, subSel, subExp));
          }
        } else {
          o.set(name, project(child(t), v, 1, subSel, subExp));
        }
      }
    });
    return o;
  }

  // ---- writing ----

  private ObjectNode put(String type, ObjectNode b, Map<String, String> q, String ep) {
    JsonNode m = model.get(type);
    ObjectNode errs = b.deepCopy();
    if (m.has("inquiry")) {
      ObjectNode rec = JSON.createObjectNode().put("id", UUID.nameUUIDFromBytes(type.getBytes()).toString());
      if (apply(type, rec, b, errs)) {
        throw new Fail(422, errs);
      }
      inquiry(rec);
      return project(type, rec, 1, q, ep, false);
    }
    ObjectNode rec = null;
    List<String> k = keys(type);
    if (!b.path("id").asText("").isEmpty()) {
      rec = find(type, List.of(b.get("id").asText()));
    } else if (k.stream().allMatch(f -> !val(b, f).isEmpty())) {
      List<String> vals = new ArrayList<>();
      k.forEach(f -> vals.add(val(b, f)));
      try {
        rec = find(type, vals);
      } catch (Fail notFound) {
        rec = null;
      }
    }
    ObjectNode target = rec == null ? JSON.createObjectNode().put("id", UUID.randomUUID().toString()) : rec.deepCopy();
    boolean bad = apply(type, target, b, errs);
    if (rec == null) {
      List<String> required = new ArrayList<>(k);
      // Acumatica takes a new key from the entity's numbering sequence; this stub reads the digits
      // of each stored key as one number and adds one, six digits wide. For example, stored keys
      // SO000007 and 000012 give 7 and 12, so the new key is 000013. Deleted records leave the
      // data list, so after the one holding the highest number is deleted, that number can be
      // issued again.
      if (m.path("autonumber").asBoolean() && val(b, k.get(k.size() - 1)).isEmpty()) {
        String last = k.get(k.size() - 1);
        required.remove(last);
        long max = 0;
        for (ObjectNode r : data.get(type)) {
          max = Math.max(max, Long.parseLong("0" + val(r, last).replaceAll("\\D", "")));
        }
        target.set(last, wrap(JSON.getNodeFactory().textNode(String.format("%06d", max + 1))));
      }
      m.path("required").forEach(f -> required.add(f.asText()));
      for (String f : required) {
        if (val(target, f).isBlank() && !errs.path(f).has("error")) {
          errs.withObjectProperty(f).put("error", "'" + f + "' cannot be empty.");
          bad = true;
        }
      }
    }
    if (bad) {
      throw new Fail(422, errs);
    }
    if (b.has("Details")) {
      recalc(target);
    }
    if (fields(type).has("NoteID")) {
      target.set("NoteID", wrap(target.get("id")));
    }
    List<ObjectNode> rows = data.get(type);
    if (rec == null) {
      rows.add(target);
    } else {
      rows.set(rows.indexOf(rec), target);
    }
    return project(type, target, 1, q, ep, true);
  }

  /** Copies the sent fields onto the record; field errors go into errs, and true means some were found. */
  private boolean apply(String type, ObjectNode target, JsonNode b, JsonNode errs) {
    JsonNode fields = fields(type), refs = model.get(type).path("refs"), positive = model.get(type).path("positive");
    boolean bad = false;
    for (Iterator<Map.Entry<String, JsonNode>> it = b.fields(); it.hasNext();) {
      Map.Entry<String, JsonNode> e = it.next();
      String f = e.getKey();
      JsonNode v = e.getValue(), t = fields.get(f);
      if (f.equals("note")) {
        target.set("note", v.isObject() ? v : wrap(v));
      } else if (t != null && scalar(t) && v.isObject()) {
        try {
          JsonNode c = coerce(t.asText(), v.get("value"));
          if (refs.has(f) && !c.isNull() && !c.asText().isEmpty()
              && data.get(refs.get(f).asText()).stream().noneMatch(r -> keysOf(refs.get(f).asText(), r, false).equalsIgnoreCase(c.asText()))) {
            throw new IllegalArgumentException("'" + f + "' cannot be found in the system.");
          }
          if (has(positive, f) && c.isNumber() && c.decimalValue().signum() <= 0) {
            throw new IllegalArgumentException("'" + f + "' must be greater than 0.");
          }
          target.set(f, wrap(c));
        } catch (IllegalArgumentException x) {
          ((ObjectNode) errs.get(f)).put("error", x.getMessage());
          bad = true;
        }
      } else if (t != null && t.isArray() && v.isArray()) {
        ArrayNode rows = target.withArrayProperty(f);
        for (int i = 0; i < v.size(); i++) {
          JsonNode row = v.get(i);
          String id = row.path("id").asText("");
          ObjectNode cur = null;
          for (int j = 0; j < rows.size(); j++) {
            if (rows.get(j).get("id").asText().equalsIgnoreCase(id)) {
              cur = (ObjectNode) rows.get(j);
              if (row.path("delete").asBoolean()) {
                rows.remove(j);
              }
            }
          }
          if (row.path("delete").asBoolean()) {
            continue;
          }
          if (cur == null) {
            cur = rows.addObject().put("id", UUID.randomUUID().toString());
          }
          bad |= row.isObject() && apply(child(t), cur, row, errs.get(f).get(i));
        }
      } else if (t != null && v.isObject()) {
        ObjectNode cur = target.has(f) ? (ObjectNode) target.get(f) : JSON.createObjectNode().put("id", UUID.randomUUID().toString());
        target.set(f, cur);
        bad |= apply(child(t), cur, v, errs.get(f));
      }
    }
    return bad;
  }

  private static boolean has(JsonNode arr, String name) {
    for (JsonNode n : arr) {
      if (n.asText().equals(name)) {
        return true;
      }
    }
    return false;
  }

  /** InventorySummaryInquiry: per warehouse of the item(s), stock on hand less the quantities on open orders. */
  private void inquiry(ObjectNode rec) {
    String inv = val(rec, "InventoryID"), wh = val(rec, "WarehouseID");
    ArrayNode res = rec.putArray("Results");
    for (ObjectNode item : data.get("StockItem")) {
      String id = val(item, "InventoryID");
      for (JsonNode w : item.path("WarehouseDetails")) {
        String whId = val(w, "WarehouseID");
        if (!inv.isEmpty() && !inv.equalsIgnoreCase(id) || !wh.isEmpty() && !wh.equalsIgnoreCase(whId)) {
          continue;
        }
        BigDecimal onOrders = BigDecimal.ZERO;
        for (ObjectNode so : data.get("SalesOrder")) {
          if (List.of("Open", "On Hold", "Back Order").contains(val(so, "Status"))) {
            for (JsonNode d : so.path("Details")) {
              if (val(d, "InventoryID").equalsIgnoreCase(id) && val(d, "WarehouseID").equalsIgnoreCase(whId)) {
                onOrders = onOrders.add(num(d, "OrderQty"));
              }
            }
          }
        }
        ObjectNode row = res.addObject().put("id", UUID.nameUUIDFromBytes((id + "/" + whId).getBytes()).toString());
        row.set("InventoryID", wrap(item.get("InventoryID").get("value")));
        row.set("WarehouseID", wrap(w.get("WarehouseID").get("value")));
        row.set("QtyOnHand", wrap(dec(num(w, "QtyOnHand"))));
        row.set("QtyOnSalesOrders", wrap(dec(onOrders)));
        row.set("QtyAvailable", wrap(dec(num(w, "QtyOnHand").subtract(onOrders))));
      }
    }
  }

  // ---- actions and files ----

  private void action(HttpExchange ex, String type, String name, ObjectNode b, String ep) throws IOException {
    JsonNode act = model.get(type).get("actions").get(name), ent = b.path("entity");
    List<String> k = new ArrayList<>();
    if (!ent.path("id").asText("").isEmpty()) {
      k.add(ent.get("id").asText());
    } else {
      keys(type).forEach(f -> k.add(val(ent, f)));
    }
    ObjectNode rec = find(type, k);
    String status = val(rec, "Status");
    if (act.has("from") && !has(act.get("from"), status)) {
      throw fail(500, "The '" + name + "' action is not available for a record with the " + status + " status.");
    }
    String id = rec.get("id").asText();
    Runnable done = () -> data.get(type).stream().filter(r -> r.get("id").asText().equals(id)).forEach(r -> {
      act.path("set").fields().forEachRemaining(s -> r.set(s.getKey(), wrap(s.getValue())));
      act.path("params").fields().forEachRemaining(p -> {
        JsonNode v = b.path("parameters").path(p.getKey()).path("value");
        if (!v.isMissingNode()) {
          r.set(p.getValue().asText(), wrap(v));
        }
      });
    });
    int polls = act.path("polls").asInt(0);
    if (polls == 0) {
      done.run();
      send(ex, 204, null, null);
      return;
    }
    String job = UUID.randomUUID().toString();
    // Acumatica runs a long-running action on its own, whatever the client does. This stub applies
    // the action's changes only when a status poll reaches 204. With polls 2, the first two polls
    // answer 202, the third runs done and answers 204, and later polls answer 204 without running
    // it again. A client that stops polling early leaves the record unchanged.
    jobs.put(job, new Object[] {new int[] {polls}, done});
    ex.getResponseHeaders().set("Location", ep + type + "/" + name + "/status/" + job);
    send(ex, 202, null, null);
  }

  private void poll(HttpExchange ex, String job) throws IOException {
    Object[] j = jobs.get(job);
    if (j == null) {
      throw fail(404, NOT_FOUND);
    }
    int[] left = (int[]) j[0];
    if (left[0]-- > 0) {
      ex.getResponseHeaders().set("Location", ex.getRequestURI().getRawPath());
      send(ex, 202, null, null);
    } else {
      if (left[0] == -1) {
        ((Runnable) j[1]).run();
      }
      send(ex, 204, null, null);
    }
  }

  private void upload(ObjectNode rec, String filename, byte[] bytes) {
    ArrayNode fl = rec.withArrayProperty("files");
    for (JsonNode f : fl) {
      if (f.get("filename").asText().equals(filename)) {
        files.put(f.get("id").asText(), bytes);
        return;
      }
    }
    String id = UUID.randomUUID().toString();
    files.put(id, bytes);
    fl.addObject().put("id", id).put("filename", filename);
  }

  // ---- OData ----

  /**
   * The OData services of a tenant, read-only over the keyed entities' scalar fields: OData 3 at
   * .../t/<tenant>/api/odata/gi or /odata/<tenant>, OData 4 at .../t/<tenant>/api/odata/dac or
   * /Odatav4/<tenant>. Under the root: the sets listed, $metadata (EDMX) and each set's rows with
   * $filter, $select, $top and $skip; OData 4 with $deltatoken gives the records deleted through
   * REST as removed. False if the path is not an OData one.
   */
  private boolean odata(HttpExchange ex, List<String> segs, Map<String, String> q) throws IOException {
    int at = 0;
    while (at < segs.size() && !segs.get(at).matches("(?i)odata(v4)?")) {
      at++;
    }
    if (at + 1 >= segs.size()) {
      return false;
    }
    boolean tenantForm = at > 0 && segs.get(at - 1).equals("api") && segs.get(at + 1).matches("gi|dac");
    boolean v4 = tenantForm ? segs.get(at + 1).equals("dac") : segs.get(at).equalsIgnoreCase("odatav4");
    String tenant = tenantForm ? (at > 2 && segs.get(at - 3).equals("t") ? segs.get(at - 2) : "") : segs.get(at + 1);
    if (conf.get("users").findValues("tenant").stream().noneMatch(t -> t.asText().equalsIgnoreCase(tenant))) {
      throw fail(404, "No HTTP resource was found that matches the request URI '" + ex.getRequestURI() + "'.");
    }
    if (!loggedIn(ex)) {
      throw fail(401, "You are not logged in.");
    }
    if (!ex.getRequestMethod().equalsIgnoreCase("GET")) {
      throw fail(405, "The requested resource does not support http method '" + ex.getRequestMethod() + "'.");
    }
    String root = ex.getRequestURI().getRawPath().replaceFirst("(?i)(/odata(v4)?/[^/]+).*", "$1/");
    List<String> r = segs.subList(at + 2, segs.size());
    List<String> sets = new ArrayList<>();
    model.fieldNames().forEachRemaining(n -> {
      if (model.get(n).has("keys")) {
        sets.add(n);
      }
    });
    ObjectNode body = JSON.createObjectNode().put(v4 ? "@odata.context" : "odata.metadata", root + "$metadata" + (r.isEmpty() ? "" : "#" + r.get(0)));
    ArrayNode out = body.putArray("value");
    if (r.isEmpty()) {
      sets.forEach(s -> out.addObject().put("name", s).put("kind", "EntitySet").put("url", s));
    } else if (r.size() == 1 && r.get(0).equals("$metadata")) {
      send(ex, 200, edmx(sets, v4).getBytes(StandardCharsets.UTF_8), "application/xml");
      return true;
    } else if (r.size() == 1 && sets.contains(r.get(0)) && v4 && q.containsKey("$deltatoken")) {
      for (ObjectNode rec : deleted.getOrDefault(r.get(0), List.of())) {
        ObjectNode o = out.addObject();
        o.putObject("@removed").put("reason", "deleted");
        List<String> ids = new ArrayList<>();
        keys(r.get(0)).forEach(k -> {
          o.set(k, rec.path(k).path("value"));
          ids.add(k + "='" + val(rec, k).replace("'", "''") + "'");
        });
        o.put("@id", r.get(0) + "(" + String.join(",", ids) + ")");
      }
    } else if (r.size() == 1 && sets.contains(r.get(0))) {
      List<String> select = split(q, "$select");
      for (ObjectNode rec : page(r.get(0), q, false)) {
        ObjectNode o = out.addObject();
        fields(r.get(0)).fields().forEachRemaining(f -> {
          JsonNode v = rec.path(f.getKey()).path("value");
          if (scalar(f.getValue()) && (select.isEmpty() || has(select, f.getKey()))) {
            o.set(f.getKey(), v.isMissingNode() ? NullNode.instance : v);
          }
        });
      }
    } else {
      throw fail(404, "No HTTP resource was found that matches the request URI '" + ex.getRequestURI() + "'.");
    }
    send(ex, 200, body);
    return true;
  }

  /** The EDMX of the sets: an entity type with its key and scalar properties per set, and the container. */
  private String edmx(List<String> sets, boolean v4) {
    StringBuilder types = new StringBuilder(), container = new StringBuilder();
    for (String type : sets) {
      types.append("<EntityType Name=\"").append(type).append("\"><Key>");
      keys(type).forEach(k -> types.append("<PropertyRef Name=\"").append(k).append("\"/>"));
      types.append("</Key>");
      fields(type).fields().forEachRemaining(f -> {
        if (scalar(f.getValue())) {
          String t = f.getValue().asText();
          t = t.equals("Int") ? "Int32" : t.equals("Short") ? "Int16" : t.equals("Long") ? "Int64" : t.equals("DateTime") ? "DateTimeOffset" : t;
          types.append("<Property Name=\"").append(f.getKey()).append("\" Type=\"Edm.").append(t).append("\"/>");
        }
      });
      types.append("</EntityType>");
      container.append("<EntitySet Name=\"").append(type).append("\" EntityType=\"Stub.").append(type).append("\"/>");
    }
    String head = v4 ? "<edmx:Edmx Version=\"4.0\" xmlns:edmx=\"http://docs.oasis-open.org/odata/ns/edmx\"><edmx:DataServices>"
        + "<Schema Namespace=\"Stub\" xmlns=\"http://docs.oasis-open.org/odata/ns/edm\">"
        : "<edmx:Edmx Version=\"1.0\" xmlns:edmx=\"http://schemas.microsoft.com/ado/2007/06/edmx\"><edmx:DataServices>"
        + "<Schema Namespace=\"Stub\" xmlns=\"http://schemas.microsoft.com/ado/2009/11/edm\">";
    return "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + head + types + "<EntityContainer Name=\"Default\">" + container
        + "</EntityContainer></Schema></edmx:DataServices></edmx:Edmx>";
  }
}
