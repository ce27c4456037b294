package TorteVo;

/**
 * Calls an operation (op) on an input item (in/input, default _input); its body runs once per row
 * the operation gives, with the row as the current one and, if out/output names an item, in that
 * item too. A last element in the body runs once after the last row.
 */
public class CallElement extends ScriptElement {
  /** The call that is running: its input, output item, body, the row being built and the last row. */
  static class Frame {
    RowReader in;
    String out;
    Visitor body;
    RowReader row = new RowReader();
    RowReader last;
  }

  public CallElement(TemplateSource node) {
    super(node);
  }

  @Override
  public void visit(ResponseContext ctx) throws ProcessingException {
    run(ctx, this, value(ctx, "op", ""), c -> runChildren(c, false));
  }

  /** Runs op for element (a call, or a push with op): its in/input and out/output, then its last elements. */
  static void run(ResponseContext ctx, ScriptElement element, String op, Visitor body) throws ProcessingException {
    Frame frame = new Frame();
    frame.in = ctx.getItem(element.value(ctx, "in", element.value(ctx, "input", "_input")));
    frame.out = element.value(ctx, "out", element.value(ctx, "output", null));
    frame.body = body;
    // The operation is looked up from the op name and input item before the read-only check runs.
    MetadataProvider provider = ScriptEngine.operation(op, frame.in);
    // A procedure whose constraintTypes name a write is refused on a read-only connection, as INSERT, UPDATE and DELETE are.
    if (ctx.connection.getBoolean("Readonly", false) && String.valueOf(frame.in.getString("constraintTypes", false)).matches("(?i).*\\b(update|insert|delete)\\b.*")) {
      throw new SchemaException("readonly", "The connection is read-only (Readonly=true): " + frame.in.getString("operationName", false) + " is refused.");
    }
    // The frame is pushed before execute so that push can find it for each row. The finally pops
    // it even when the operation fails.
    ctx.calls.push(frame);
    try {
      provider.execute(ctx.store);
    } finally {
      ctx.calls.pop();
    }
    // The last elements run only when at least one row was pushed, and they receive the final row.
    if (frame.last != null) {
      element.runChildren(ctx, frame.last, true);
    }
  }

  /** Hands a row the operation built to the body. */
  static void push(ResponseContext ctx, Frame frame) throws ProcessingException {
    RowReader row = frame.row;
    // A fresh row is started before the body runs, so the operation's next row cannot change the
    // row being handed over.
    frame.row = new RowReader();
    frame.last = row;
    if (frame.out != null) {
      ctx.setItem(frame.out, row);
    }
    // The row is current only while the body runs. The finally restores the previous row even if
    // the body throws.
    ctx.rows.push(row);
    try {
      frame.body.visit(ctx);
    } finally {
      ctx.rows.pop();
    }
  }
}
