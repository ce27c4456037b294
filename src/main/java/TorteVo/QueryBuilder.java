package TorteVo;

/** A SELECT of all the rows and columns of its table. */
public class QueryBuilder extends BaseStatement {
  public QueryBuilder(ParseContext context) {
    super(context);
  }

  @Override
  public String getQuery() {
    // Every column of the table; the table's qualified name follows FROM.
    return "SELECT * FROM " + tableRef.qualifiedName();
  }

  @Override
  public Object clone() {
    QueryBuilder copy = new QueryBuilder(parseContext);
    // copyFrom brings over the statement's state; the parse context is shared, not copied.
    copy.copyFrom(this);
    return copy;
  }
}
