package TorteVo;

import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Renders a script text: each [reference] becomes its value, a reference being item.attr or attr
 * followed by formatters, as in [name | titlecase] or [price | increment(2)].
 */
public class TemplateRenderer {
  /** The formatters by the name a script calls them. */
  static final Map<String, Object> FORMATTERS = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

  static {
    FORMATTERS.put("titlecase", new TitleCaser());
    FORMATTERS.put("ceiling", new StringCeilingFormatter());
    FORMATTERS.put("increment", new IncrementFunction());
    FORMATTERS.put("current_date", new CurrentDateFunction());
    FORMATTERS.put("sum", new DecimalSumFunction());
  }

  private final String text;
  private final TemplateSource source;

  public TemplateRenderer(String text, TemplateSource source, boolean strict) {
    this.text = text;
    this.source = source;
  }

  public String render(ResponseContext ctx) throws ProcessingException {
    StringBuilder out = new StringBuilder();
    int i = 0, open;
    while ((open = text.indexOf('[', i)) >= 0 && text.indexOf(']', open) > 0) {
      int close = text.indexOf(']', open);
      out.append(text, i, open).append(evaluate(ctx, text.substring(open + 1, close)));
      i = close + 1;
    }
    return out.append(text.substring(i)).toString();
  }

  private String evaluate(ResponseContext ctx, String expression) throws ProcessingException {
    String[] parts = expression.split("\\|");
    Vector values = parts[0].trim().isEmpty() ? null : ctx.values(parts[0].trim());
    String[] current = values == null ? new String[0] : new String[values.size()];
    for (int i = 0; i < current.length; i++) {
      current[i] = values.get(i) == null ? null : values.get(i).toString();
    }
    for (int p = 1; p < parts.length; p++) {
      String call = parts[p].trim();
      int paren = call.indexOf('(');
      String name = (paren < 0 ? call : call.substring(0, paren)).trim();
      String[] args = new String[0];
      if (paren >= 0) {
        String inner = call.substring(paren + 1, call.lastIndexOf(')') > paren ? call.lastIndexOf(')') : call.length()).trim();
        args = inner.isEmpty() ? args : inner.split(",");
        for (int a = 0; a < args.length; a++) {
          args[a] = args[a].trim().replaceAll("^(['\"])(.*)\\1$", "$2");
        }
      }
      Object formatter = FORMATTERS.get(name);
      String first = current.length > 0 ? current[0] : null;
      if (formatter instanceof AbstractFormatter) {
        current = new String[] {((AbstractFormatter)formatter).formatAll(current, args)};
      } else if (formatter instanceof ScalarFunction) {
        current = new String[] {((ScalarFunction)formatter).evaluate(first, args)};
      } else if (formatter instanceof StringFunction) {
        current = new String[] {((StringFunction)formatter).evaluate(args)};
      } else if (formatter instanceof AggregateFunction) {
        current = new String[] {((AggregateFunction)formatter).evaluate(current, args)};
      } else {
        throw new SchemaException("unknown_formatter", "Unknown formatter " + name + " in [" + expression + "]" + (source == null ? "." : " (line " + source.line + ")."));
      }
    }
    return current.length == 0 || current[0] == null ? "" : current[0];
  }
}
