package TorteVo;

/**
 * The body that its try runs last, whether or not an error was raised.
 */
public class FinallyElement extends ScriptElement {
  public FinallyElement(TemplateSource node) {
    super(node);
  }

  @Override
  public void visit(ResponseContext ctx) throws SchemaException {
    // Runs the body as is; when it runs is up to its try.
    runChildren(ctx);
  }
}
