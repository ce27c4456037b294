package TorteVo;

/**
 * Handles the error of its try when code is not given, is "*", or names the error's code (a
 * comma-separated list). Its body sees the error as the current row and the item _error: code and
 * message.
 */
public class CatchElement extends ScriptElement {
  private SchemaException error;
  private boolean handled;

  public CatchElement(TemplateSource node) {
    super(node);
  }

  public void setError(SchemaException error) {
    this.error = error;
  }

  public boolean isHandled() {
    return handled;
  }

  @Override
  public void visit(ResponseContext ctx) throws SchemaException {
    String code = node.getAttribute("code");
    // setError must be called before visit. Codes are compared in lower case, and a null error
    // code becomes "null".
    handled = code == null || code.trim().equals("*") || SettingsUtil.containsFlag(String.valueOf(error.getCode()).toLowerCase(), code.toLowerCase());
    if (handled) {
      // The _error item is filled again for each handled error and stays set after the body has
      // run.
      RowReader row = ctx.getItem("_error");
      row.set("code", error.getCode());
      row.set("message", error.getMessage());
      ctx.rows.push(row);
      try {
        runChildren(ctx);
      } finally {
        ctx.rows.pop();
      }
    }
  }
}
