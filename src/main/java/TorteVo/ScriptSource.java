package TorteVo;

import java.util.HashMap;
import java.util.Map;

/**
 * A script read from its text: the element tree and its info (attr columns, inputs, outputs).
 */
public class ScriptSource {
  final TemplateSource root;
  final ScriptResult info = new ScriptResult();
  /** The methods (upper case) of its script blocks; with none, the whole script runs for any method. */
  final java.util.Set<String> methods = new java.util.HashSet<String>();

  public ScriptSource(String text) throws ParseException {
    root = TemplateSource.parse(text);
    for (Object child : root.getChildren()) {
      TemplateSource node = (TemplateSource)child;
      if (SchemeResolver.hasKnownScheme(node.tag) && node.value().equalsIgnoreCase("script") && node.getAttribute("method") != null) {
        methods.add(node.getAttribute("method").toUpperCase());
      }
      if (SchemeResolver.hasKnownScheme(node.tag) && node.value().equalsIgnoreCase("info")) {
        info.info.putAll(attributes(node));
        for (Object entry : node.getChildren()) {
          TemplateSource e = (TemplateSource)entry;
          String kind = e.value().toLowerCase();
          (kind.equals("attr") ? info.columns : kind.equals("input") ? info.inputs : info.outputs).add(attributes(e));
        }
      }
    }
  }

  private static Map<String, String> attributes(TemplateSource node) {
    Map<String, String> map = new HashMap<String, String>();
    for (Object a : node.attributes) {
      map.put(((Attribute)a).getName(), ((Attribute)a).getValue());
    }
    return map;
  }

  /** The script that owns the run: this one. */
  public ScriptSource getOwner() {
    return this;
  }

  /** Where the rows of the run are also written: nowhere in the driver. */
  public ResultWriter getWriter() {
    return null;
  }

  /** Runs the script. */
  public void finish(ResponseContext ctx) throws SchemaException {
    try {
      ((Visitor)root.handler).visit(ctx);
    } catch (SchemaException e) {
      throw e;
    } catch (ProcessingException e) {
      throw new SchemaException(e.getCode(), e.getMessage(), e);
    }
  }
}
