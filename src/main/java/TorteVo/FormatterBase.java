package TorteVo;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A formatter that runs a script: the script of a table or procedure (scriptName names it,
 * method is the block it runs, none for a procedure) and the rows it gives.
 */
public abstract class FormatterBase {
  protected ScriptSource source;
  protected Object inputSource;
  /**
   * A raw Vector of the rows the script gives.
   */
  protected Vector rows = new Vector();

  public FormatterBase(ResponseContext ctx, String scriptName, String method) throws SchemaException {
    // A null method means a procedure script, which is looked up differently from a table's.
    source = ScriptEngine.find(ctx.connection, scriptName, method == null);
    if (source == null) {
      // A missing procedure script is named .rsb and a missing table script .rsd.
      throw new SchemaException("unknown_script", "No script " + scriptName + (method == null ? ".rsb" : ".rsd") + " was found.");
    }
    // A table whose script has blocks for other methods only refuses this one rather than doing nothing;
    // one with no write block at all (an OData table's) is read-only.
    if (method != null && !source.methods.isEmpty() && !source.methods.contains(method)) {
      String table = ctx.query instanceof BaseStatement ? ((BaseStatement)ctx.query).getTableName() : scriptName;
      // GET, POST and MERGE are named SELECT, INSERT and UPDATE; any other method, e.g. DELETE, is
      // named as itself in upper case.
      String op = Map.of("GET", "SELECT", "POST", "INSERT", "MERGE", "UPDATE").getOrDefault(method.toUpperCase(), method.toUpperCase());
      // Reported as read-only when the method is not GET and the script has none of POST, MERGE or
      // DELETE, e.g. methods [GET] refusing POST.
      throw new SchemaException("unsupported_method", !method.equalsIgnoreCase("GET") && Collections.disjoint(source.methods, List.of("POST", "MERGE", "DELETE"))
          ? "The table " + table + " is read-only: its script has no " + method + " block for " + op + "."
          : "The table " + table + " does not support " + op + ": its script has no " + method + " block.");
    }
    // The context is set only after the checks pass, so a refused method leaves ctx.script and
    // ctx.method unchanged.
    inputSource = source.info.inputs;
    ctx.script = source;
    ctx.method = method;
  }

  public FormatterBase(ResponseContext ctx, String scriptName) throws SchemaException {
    this(ctx, scriptName, null);
  }

  public abstract void render(ResponseContext ctx, boolean runPostprocessors) throws SchemaException;

  public abstract void write(ResponseContext ctx, RowReader row) throws SchemaException;
}
