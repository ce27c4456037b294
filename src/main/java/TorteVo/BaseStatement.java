/*
 * Holds the shared parts of a parsed statement: the table, the selected columns, the WHERE
 * condition and the parse context that supplies the original SQL. Subclasses build their own
 * instance in clone and then call copyFrom to copy these parts. accept hands a visitor the
 * statement first, then its table, columns and condition, in that order.
 */
package TorteVo;

/** A parsed SQL statement: its table, columns and WHERE condition. */
public abstract class BaseStatement implements DeepCopyable, Traversable, StatementNode {
  protected TableRef tableRef;
  protected String tableName;
  protected ParseContext parseContext;
  private NodeList<ColumnRef> columns = new NodeList<>();
  private Expression whereClause;

  protected BaseStatement(ParseContext context) {
    this.parseContext = context;
  }

  public void setTable(TableRef table) {
    tableRef = table;
    // The name is cached from the reference, so a null table here throws.
    tableName = table.getName();
  }

  public TableRef getTableRef() {
    return tableRef;
  }

  public String getTableName() {
    return tableName;
  }

  public ParseContext getParseContext() {
    return parseContext;
  }

  @Override
  public String getQuery() {
    // The text of the parsed SQL, or null for a statement built without a parse context.
    return parseContext == null ? null : parseContext.getSql();
  }

  @Override
  public void accept(TableVisitor visitor) throws Exception {
    // The WHERE condition is passed to the visitor as one node; this method does not descend into
    // it.
    visitor.visit(this);
    if (tableRef != null) {
      visitor.visit(tableRef);
    }
    for (ColumnRef c : getColumns()) {
      visitor.visit(c);
    }
    if (getWhereClause() != null) {
      visitor.visit(getWhereClause());
    }
  }

  public NodeList<ColumnRef> getColumns() {
    return columns;
  }

  public void setColumns(NodeList<ColumnRef> columns) {
    this.columns = columns;
  }

  public Expression getWhereClause() {
    return whereClause;
  }

  public void setWhereClause(Expression whereClause) {
    this.whereClause = whereClause;
  }

  public void addWhereClause(Expression expr) {
    // Conditions nest to the left: with A set, adding B gives A AND B, and then adding C gives (A
    // AND B) AND C.
    whereClause = whereClause == null ? expr : new BinaryCondition(whereClause, LogicalOperator.And, expr);
  }

  @Override
  public abstract Object clone();

  protected void copyFrom(BaseStatement other) {
    // The table, columns and WHERE are cloned, but the parse context is shared by both statements.
    tableRef = other.tableRef == null ? null : (TableRef) other.tableRef.clone();
    tableName = other.tableName;
    parseContext = other.parseContext;
    columns = other.columns == null ? null : other.columns.clone();
    whereClause = other.whereClause == null ? null : (Expression) other.whereClause.clone();
  }
}
