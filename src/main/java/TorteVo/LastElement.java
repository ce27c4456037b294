/*
 * Handler for a last element inside call or enum that runs its child handlers in document order.
 * The constructor checks placement and attributes at parse time, and visit wraps the child run in
 * the context's enter and exit calls.
 */
package TorteVo;

import java.util.Enumeration;

public class LastElement implements Visitor {

    private TemplateSource node;
    private String name;

    static final SchemeResolver NAMES = new SchemeResolver("last", "rsb:last", "api:last", "arc:last");

    public LastElement(TemplateSource node) throws ParseException {
        name = null;
        this.node = node;

        name = NAMES.resolveName(node);
        ElementChecks.verifyParent(node.getParent());

        // The element must sit directly under a call or enum handler and may have no attributes;
        // breaking either rule raises a ParseException that names the element.
        if (!(node.getParent().handler instanceof CallElement)
                && !(node.getParent().handler instanceof EnumElement)) {
            throw new ParseException(getName(), getName() + " can only be within " + SchemeResolver.withScheme(getName(), "call")
                    + " or " + SchemeResolver.withScheme(getName(), "enum") + ".", node);
        } else if (node.attributes != null && node.attributes.size() != 0) {
            throw new ParseException(getName(), getName() + " should not have any attributes.", node);
        }
    }

    @Override
    public void visit(ResponseContext ctx) throws ProcessingException {
        ctx.setLine(this.node.line);
        ctx.enter(this);
        try {
            Enumeration children = node.getChildren().elements();
            Visitor handler = null;
            while(children.hasMoreElements()) {
                handler = (Visitor)((TemplateSource)children.nextElement()).handler;
                // Children without a handler are skipped.
                if (null != handler) {
                    handler.visit(ctx);
                }
            }
        } catch (SchemaException e) {
            // The error is reported to the context and rethrown; exit runs in all cases, so enter
            // and exit stay paired.
            ctx.onError(this, e);
            throw e;
        } finally {
            ctx.exit(this);
        }
    }

    public String getName() {
        return name;
    }

}
