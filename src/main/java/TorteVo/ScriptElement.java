package TorteVo;

/**
 * The script, info, set and push elements, and what the element classes share: the factory that
 * makes an element object for a tag and the run of the children.
 */
public class ScriptElement implements Visitor {
  protected final TemplateSource node;

  public ScriptElement(TemplateSource node) {
    this.node = node;
  }

  /** The element object for a tag under a known prefix; null for plain tags (info's attr, input). */
  static Object create(TemplateSource node) throws ParseException {
    // Tags without a known prefix get no handler, so runChildren skips them.
    if (!SchemeResolver.hasKnownScheme(node.tag)) {
      return null;
    }
    // Matched in any case; an unknown element under a known prefix fails the parse.
    switch (node.value().toLowerCase()) {
      case "script": case "info": case "set": case "push": return new ScriptElement(node);
      case "call": return new CallElement(node);
      case "enum": return new EnumElement(node);
      case "print": return new PrintTag(node);
      case "try": return new TryElement(node);
      case "catch": return new CatchElement(node);
      case "finally": return new FinallyElement(node);
      case "last": return new LastElement(node);
      default: throw new ParseException(node.tag, "Unknown element " + node.tag + ".", node);
    }
  }

  /** An attribute's value with its [references] rendered, or the default when it is not given. */
  String value(ResponseContext ctx, String name, String def) throws ProcessingException {
    String raw = node.getAttribute(name);
    // A missing attribute gives def unrendered; a present one, even an empty one, is rendered.
    return raw == null ? def : new TemplateRenderer(raw, node, false).render(ctx);
  }

  @Override
  public void visit(ResponseContext ctx) throws ProcessingException {
    switch (node.value().toLowerCase()) {
      case "script":
        String method = node.getAttribute("method");
        // A script with no method runs for every method; otherwise it runs only when the method
        // matches the context's, in any case.
        if (method == null || method.equalsIgnoreCase(ctx.method)) {
          runChildren(ctx, false);
        }
        break;
      case "set":
        String item = value(ctx, "item", null), attr = value(ctx, "attr", "");
        int dot = attr.indexOf('.');
        // An attr such as "item.name" names the item when no item is given; a leading dot is not
        // split.
        if (item == null && dot > 0) {
          item = attr.substring(0, dot);
          attr = attr.substring(dot + 1);
        }
        // Without an item, set writes to the inputs until a row is current, then to the current
        // row.
        RowReader row = item != null ? ctx.getItem(item) : ctx.rows.isEmpty() ? ctx.getInputs() : ctx.getRow();
        // The value attribute takes precedence over the body, but the body is rendered even when
        // value is given.
        row.set(attr, value(ctx, "value", new TemplateRenderer(node.body, node, false).render(ctx)));
        break;
      case "push":
        String op = value(ctx, "op", null);
        if (op != null) {
          // With op, the operation runs and pushes its rows; item is ignored.
          CallElement.run(ctx, this, op, c -> c.pushRow(c.getRow()));
        } else {
          item = value(ctx, "item", null);
          ctx.pushRow(item == null ? ctx.getRow() : ctx.getItem(item));
        }
        break;
      default:
    }
  }

  /** Runs the children in order; the last elements only when last is true. */
  void runChildren(ResponseContext ctx, boolean last) throws ProcessingException {
    for (Object child : node.getChildren()) {
      Object handler = ((TemplateSource)child).handler;
      // LastElement children run only in the last pass, all others only in the first pass.
      if (handler instanceof Visitor && (handler instanceof LastElement) == last) {
        ((Visitor)handler).visit(ctx);
      }
    }
  }

  /** The same with row as the current row. */
  void runChildren(ResponseContext ctx, RowReader row, boolean last) throws ProcessingException {
    // Popping in finally keeps the row stack balanced when a child throws.
    ctx.rows.push(row);
    try {
      runChildren(ctx, last);
    } finally {
      ctx.rows.pop();
    }
  }

  /** Runs the children, giving any error as a SchemaException (catch, finally). */
  void runChildren(ResponseContext ctx) throws SchemaException {
    try {
      runChildren(ctx, false);
    } catch (SchemaException e) {
      // A SchemaException passes as it is, so it is not wrapped a second time.
      throw e;
    } catch (ProcessingException e) {
      throw new SchemaException(e.getCode(), e.getMessage(), e);
    }
  }
}
