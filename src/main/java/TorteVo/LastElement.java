package TorteVo;

import java.util.Enumeration;

/**
 * Template element whose children run in order; it must sit directly inside a call or enum element
 * and take no attributes.
 */
public class LastElement implements Visitor {

    private TemplateSource node;
    private String name;

    static final SchemeResolver NAMES = new SchemeResolver("last", "rsb:last", "api:last", "arc:last");

    public LastElement(TemplateSource pNode) throws ParseException {
        name = null;
        node = pNode;

        name = NAMES.resolveName(node);
        // Checked before the parent's element type is read below.
        ElementChecks.verifyParent(node.getParent());

        if (!(node.getParent().handler instanceof CallElement)
                && !(node.getParent().handler instanceof EnumElement)) {
            throw new ParseException(getName(), getName() + " can only be within " + SchemeResolver.withScheme(getName(), "call")
                    + " or " + SchemeResolver.withScheme(getName(), "enum") + ".", node);
        } else if (pNode.attributes != null && pNode.attributes.size() != 0) {
            throw new ParseException(getName(), getName() + " should not have any attributes.", node);
        }
    }

    @Override
    public void visit(ResponseContext ctx) throws ProcessingException {
        ctx.setLine(this.node.line);
        ctx.enter(this);
        try {
            Enumeration children = node.getChildren().elements();
            Visitor nextNode = null;
            while(children.hasMoreElements()) {
                nextNode = (Visitor)((TemplateSource)children.nextElement()).handler;
                if (null != nextNode) {
                    nextNode.visit(ctx);
                }
            }
        } catch (SchemaException e) {
            // The context is told of the error before it propagates; exit runs on every path.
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
