package TorteVo;

import java.io.OutputStream;
import java.util.Enumeration;

/**
 * A template tag that defines a block of text to be rendered back to the client. 
 * The text is either passed through as a literal or has its variable 
 * references replaced when rendered.
 * 
 * 
 */
public class PrintTag implements Visitor {
    static final SchemeResolver NAMES = new SchemeResolver("print",
            "rsb:print", "api:print", "arc:print");

    /**
     * The name of the print tag.
     */
    private String printName = null;

    /**
     * The body text of the tag.
     */
    private StringBuffer content = new StringBuffer();

    /**
     * The variable resolver that renders the text of the rsb:print tag.
     */
    private TemplateRenderer renderer;

    /**
     * True if the variable tags should not be rendered and the text
     * should be passed through as a literal in the output stream.
     */
    boolean literal = false;

    /**
     * The template source of the tag.
     */
    private TemplateSource source;

    /**
     * True if the output should also be written to the feed output.
     */
    boolean printToFeed = false;

    /**
     * Initializes a new instance of the <code>PrintTag</code> class with the
     * given <code>TemplateSource</code>.
     * 
     * @param src the initializing template source.
     * @throws ParseException Raised on extended attribute parsing errors.
     */
    public PrintTag(TemplateSource src) throws ParseException {
        this.source = src;
        // The tag name is resolved from the source against the print aliases listed above.
        printName = NAMES.resolveName(src);
        content.append(this.source.body);

        // Read the attributes of the tag.
        int attrCount = 0;
        Enumeration itr = this.source.attributes.elements();
        while (itr.hasMoreElements()) {
            Attribute childAttr = (Attribute)itr.nextElement();
            String attrName = childAttr.getName();
            String attrValue = childAttr.getValue();

            // printtofeed
            if (attrName.equalsIgnoreCase("printtofeed")) {
                printToFeed = attrValue.toLowerCase().equals("true");
            }

            // literal
            else if (attrName.equalsIgnoreCase("literal")) {
                literal = attrValue.toLowerCase().equals("true");
            } else {
                // Attributes other than printtofeed and literal stop parsing with an error that
                // names the tag.
                throw new ParseException(getPrintName(), "Unknown attribute \""
                        + attrName + "\".", this.source);
            }

            attrCount++;
        }
    }

    /**
     * Appends a print to the print body.
     */
    void appendText(String value) throws ProcessingException {
        content.append(value);
    }

    /**
     * Prints the contents of the tag.
     */
    @Override
    public void visit(ResponseContext rcx) throws ProcessingException {
        rcx.setLine(source.line);
        rcx.enter(this);

        // exit runs on every path, so the context's enter/exit calls stay paired even when
        // rendering fails.
        try {
            writeOutput(this, rcx);
        } catch (ProcessingException e) {
            // The error is reported to the context first and then rethrown to the caller.
            rcx.onError(this, e);
            throw e;
        } finally {
            rcx.exit(this);
        }
    }

    /**
     * Writes rendered output to the response stream.
     * @param tpl the print tag being rendered.
     * @param rcx the current response context.
     */
    public static void writeOutput(PrintTag tpl, ResponseContext rcx)
            throws ProcessingException
    {
        try {
            // A null result means there is nothing to write.
            byte[] b = render(tpl, rcx, OutputSettings.fipsCompliant);
            if (b == null) {
                return;
            }

            // Write the output.
            OutputStream os = rcx.getOutputStream();
            if (os != null) {
                os.write(b);
            }

            // Output goes to the feed as well only when printtofeed is set and a feed stream
            // exists.
            if (tpl.printToFeed && rcx.feedOutput != null) {
                rcx.feedOutput.write(b);
            }
        } catch (Exception e) {
            // Every failure, including I/O errors, is wrapped in a ParseException tied to this
            // tag's source.
            throw new ParseException(
                    tpl.getPrintName(),
                    ExceptionFormatter.format(e),
                    tpl.source);
        }
    }

    /**
     * Returns a byte array contain the rendering of a print tag in the request 
     * scope.
     */
    static byte[] render(
        PrintTag tpl,
        ResponseContext rcx,
        boolean fipsCompliant) throws ProcessingException 
    {
        byte[] b = null;

        // Render the text of the tag.
        String tplText = renderText(tpl, rcx);

        // Convert the string to a byte array.
        if (tplText != null) {
            // The FIPS setting chooses which byte encoding routine turns the text into bytes.
            if (fipsCompliant) {
                b = ByteEncoder.getBytesCompliant(tplText);
            } else {
                b = ByteEncoder.getBytes(tplText);
            }
        }

        return b;
    }

    /**
     * Returns a string with variable tags replaced with their values.
     */
    static String renderText(PrintTag tpl, ResponseContext rcx)
            throws ProcessingException
    {
        String s = "";

        // Literal tags return the body unchanged, with no variable replacement.
        if (tpl.literal) {
            s = tpl.content.toString();
        } else {
            // Create the variable renderer, if necessary.
            if (tpl.renderer == null) {
                // The renderer is created once from the body and reused, so text appended after
                // the first render is not picked up.
                tpl.renderer = new TemplateRenderer(tpl.content.toString(),
                        tpl.source, false);
            }

            // Parse the variable tags in the source.
            s = tpl.renderer.render(rcx);
        }

        return s;
    }

    /**
     * Gets the name for the <code>PrintTag</code> class.
     * 
     * @return the name for the <code>PrintTag</code> class.
     */
    public String getPrintName() {
        return printName;
    }
}
