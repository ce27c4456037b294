package TorteVo;

import java.io.StringReader;
import java.util.Vector;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One element of a parsed script: its tag, attributes, text, line, children and the element object
 * (handler) that runs it.
 */
public class TemplateSource {
  public String tag;
  public String body = "";
  public Vector attributes = new Vector();
  public int line;
  public Object handler;
  private TemplateSource parent;
  private Vector children = new Vector();

  /** The tag's prefix ("rsb", "api", "arc"), or null. */
  public String kind() {
    int i = tag.indexOf(':');
    return i < 0 ? null : tag.substring(0, i);
  }

  /** The tag's name without its prefix. */
  public String value() {
    return tag.substring(tag.indexOf(':') + 1);
  }

  public Vector getChildren() {
    return children;
  }

  public void removeChild(TemplateSource child) {
    children.remove(child);
  }

  public TemplateSource getParent() {
    return parent;
  }

  /** An attribute's value by name, any case, or null. */
  public String getAttribute(String name) {
    for (Object a : attributes) {
      if (((Attribute)a).getName().equalsIgnoreCase(name)) {
        return ((Attribute)a).getValue();
      }
    }
    return null;
  }

  /**
   * Parses a script (the JDK's SAX parser, prefixes taken as part of the names, so undeclared ones
   * such as xs: and other: pass) and builds the element objects, parents before children.
   */
  public static TemplateSource parse(String xml) throws ParseException {
    final TemplateSource[] top = new TemplateSource[2];
    try {
      SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), new DefaultHandler() {
        Locator locator;
        StringBuilder text = new StringBuilder();

        @Override
        public void setDocumentLocator(Locator l) {
          locator = l;
        }

        @Override
        public void startElement(String uri, String local, String qName, Attributes atts) {
          TemplateSource node = new TemplateSource();
          node.tag = qName;
          node.line = locator == null ? 0 : locator.getLineNumber();
          for (int i = 0; i < atts.getLength(); i++) {
            node.attributes.add(new Attribute(atts.getQName(i), atts.getValue(i)));
          }
          node.parent = top[1];
          if (top[1] != null) {
            top[1].body += text;
            top[1].children.add(node);
          } else {
            top[0] = node;
          }
          text.setLength(0);
          top[1] = node;
        }

        @Override
        public void characters(char[] ch, int start, int length) {
          text.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String local, String qName) {
          top[1].body += text;
          text.setLength(0);
          top[1] = top[1].parent;
        }
      });
    } catch (Exception e) {
      throw new ParseException("script", "The script could not be read: " + ExceptionFormatter.format(e), null);
    }
    build(top[0]);
    return top[0];
  }

  private static void build(TemplateSource node) throws ParseException {
    node.handler = ScriptElement.create(node);
    for (Object child : new Vector(node.children)) {
      build((TemplateSource)child);
      if (node.handler instanceof ContainerElement) {
        ((ContainerElement)node.handler).addChild((TemplateSource)child);
      }
    }
  }
}
