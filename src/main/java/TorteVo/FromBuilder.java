/*
 * Holds the parse context and the FROM clause's table references; getTableRefs returns the live
 * list, so callers add tables through it.
 */
package TorteVo;

/** Collects the tables of a FROM clause. */
public final class FromBuilder {
  private final ParseContext context;
  private final NodeList<TableRef> tableRefs = new NodeList<>();

  public FromBuilder(ParseContext context) {
    this.context = context;
  }

  public ParseContext getContext() {
    return context;
  }

  public NodeList<TableRef> getTableRefs() {
    return tableRefs;
  }
}
