// Stand-in for the Acumatica ERP server, for this driver's tests only: parses and evaluates the
// OData $filter texts the driver writes (eq ne gt ge lt le, and or not, parentheses, and the
// literals 's', guid'..', true/false, 12, 12.5M, datetimeoffset'..', date'..', and OData 4's bare
// guids, dates and date-times).
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Filter {
  private static final Pattern TOKEN = Pattern.compile("\\s*(\\(|\\)|[A-Za-z]*'(?:[^']|'')*'"
      + "|\\d{4}-\\d\\d-\\d\\d(?:T[\\d:.]+(?:Z|[+-]\\d\\d:\\d\\d)?)?|[0-9a-fA-F]{8}(?:-[0-9a-fA-F]{4}){3}-[0-9a-fA-F]{12}"
      + "|-?\\d+(?:\\.\\d+)?(?:[eE][+-]?\\d+)?M?|[A-Za-z_$][\\w./$]*)\\s*");
  private static final List<String> OPS = List.of("eq", "ne", "gt", "ge", "lt", "le");

  private final List<String> toks = new ArrayList<>();
  private final Predicate<String> known;
  private int pos;

  private Filter(String text, Predicate<String> known) {
    this.known = known;
    Matcher m = TOKEN.matcher(text);
    int at = 0;
    while (at < text.length()) {
      if (!m.region(at, text.length()).lookingAt()) {
        throw new IllegalArgumentException("Unexpected text at " + at + ": " + text.substring(at));
      }
      toks.add(m.group(1));
      at = m.end();
    }
  }

  /** Parses a $filter; `known` tells whether a field path names a field of the entity. */
  static Predicate<JsonNode> parse(String text, Predicate<String> known) {
    Filter f = new Filter(text, known);
    Predicate<JsonNode> p = f.or();
    if (f.pos < f.toks.size()) {
      throw new IllegalArgumentException("Unexpected '" + f.toks.get(f.pos) + "'");
    }
    return p;
  }

  private boolean accept(String t) {
    if (pos < toks.size() && toks.get(pos).equalsIgnoreCase(t)) {
      pos++;
      return true;
    }
    return false;
  }

  private String next() {
    if (pos >= toks.size()) {
      throw new IllegalArgumentException("Unexpected end of $filter");
    }
    return toks.get(pos++);
  }

  private Predicate<JsonNode> or() {
    Predicate<JsonNode> p = and();
    while (accept("or")) {
      p = p.or(and());
    }
    return p;
  }

  private Predicate<JsonNode> and() {
    Predicate<JsonNode> p = unary();
    while (accept("and")) {
      p = p.and(unary());
    }
    return p;
  }

  private Predicate<JsonNode> unary() {
    if (accept("not")) {
      return unary().negate();
    }
    if (accept("(")) {
      Predicate<JsonNode> p = or();
      if (!accept(")")) {
        throw new IllegalArgumentException("')' expected");
      }
      return p;
    }
    String path = next();
    // OData defines filter functions such as startswith(Name,'a'), but this stub has none: a
    // function name is taken as a field path and refused as a field that does not exist.
    if (!known.test(path)) {
      throw new IllegalArgumentException("The field " + path + " does not exist");
    }
    String op = next().toLowerCase();
    if (!OPS.contains(op)) {
      throw new IllegalArgumentException("Unknown operator " + op);
    }
    String lit = next(), kind, text;
    int q = lit.indexOf('\'');
    if (q >= 0) {
      kind = q == 0 ? "s" : lit.substring(0, q).toLowerCase();
      text = lit.substring(q + 1, lit.length() - 1).replace("''", "'");
    } else if (lit.equalsIgnoreCase("true") || lit.equalsIgnoreCase("false")) {
      kind = "bool";
      text = lit.toLowerCase();
    } else if (lit.matches("\\d{4}-\\d\\d-\\d\\d.*")) {
      kind = lit.length() > 10 ? "datetimeoffset" : "date";
      text = lit;
    } else if (lit.matches("[0-9a-fA-F]{8}-.*")) {
      kind = "guid";
      text = lit;
    } else if (lit.matches("-?\\d.*")) {
      kind = "num";
      text = lit.replaceAll("M$", "");
      new BigDecimal(text);
    } else {
      throw new IllegalArgumentException("A literal is expected after " + path + " " + op);
    }
    if (kind.equals("date")) {
      LocalDate.parse(text);
    } else if (kind.startsWith("datetime")) {
      StubServer.parseDate(text);
    }
    String[] parts = path.split("/");
    return rec -> {
      List<JsonNode> vals = new ArrayList<>();
      collect(rec, parts, 0, vals);
      if (vals.isEmpty()) {
        return test(op, null);
      }
      for (JsonNode v : vals) {
        if (test(op, compare(v, kind, text))) {
          return true;
        }
      }
      return false;
    };
  }

  private static boolean test(String op, Integer c) {
    switch (op) {
      case "eq": return c != null && c == 0;
      case "ne": return c == null || c != 0;
      case "gt": return c != null && c > 0;
      case "ge": return c != null && c >= 0;
      case "lt": return c != null && c < 0;
      default: return c != null && c <= 0;
    }
  }

  private static Integer compare(JsonNode v, String kind, String t) {
    if (v == null || v.isNull() || v.isContainerNode()) {
      return null;
    }
    String s = v.asText();
    try {
      switch (kind) {
        case "num": return new BigDecimal(s).compareTo(new BigDecimal(t));
        case "bool": return Boolean.compare(Boolean.parseBoolean(s), Boolean.parseBoolean(t));
        case "date": return StubServer.parseDate(s).toLocalDate().compareTo(LocalDate.parse(t));
        case "datetime":
        case "datetimeoffset":
          return StubServer.parseDate(s).toInstant().compareTo(StubServer.parseDate(t).toInstant());
        default: return s.compareToIgnoreCase(t);
      }
    } catch (RuntimeException e) {
      return null;
    }
  }

  /** Gathers the values at a field path; arrays on the way (child collections) match if any row does. */
  private static void collect(JsonNode n, String[] parts, int i, List<JsonNode> out) {
    if (n == null || n.isNull() || n.isMissingNode()) {
      return;
    }
    if (n.isArray()) {
      n.forEach(c -> collect(c, parts, i, out));
    } else if (i == parts.length) {
      out.add(n.isObject() && n.has("value") ? n.get("value") : n);
    } else {
      collect(StubServer.getCi(n, parts[i]), parts, i + 1, out);
    }
  }
}
