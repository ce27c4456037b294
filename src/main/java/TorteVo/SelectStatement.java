package TorteVo;

import java.util.ArrayList;
import java.util.List;

/**
 * A SELECT of columns of one table whose WHERE is column = literal conditions joined by AND, as
 * SQL text with the literals as parameters ("SELECT Id, Status FROM SalesOrder WHERE Id = ?").
 */
public class SelectStatement {
  private final NodeList<ColumnRef> columns;
  private final Expression filter;
  private final TableRef table;
  private final List<Object> values = new ArrayList<>();

  public SelectStatement(NodeList<ColumnRef> columns, Expression filter, TableRef table) {
    this.columns = columns;
    this.filter = filter;
    this.table = table;
  }

  /** The parsed statement, its parameters bound to the literals. */
  public BaseStatement parse() throws Exception {
    BaseStatement query = SqlParser.parse(toString());
    for (int i = 0; i < values.size(); i++) {
      // The i-th ? binds to the i-th literal in WHERE order, left to right. This only lines up
      // because toString has just refilled values.
      query.getParseContext().getParameters().get(i).bind(values.get(i), true);
    }
    return query;
  }

  @Override
  public String toString() {
    // Each call refills values, so calling toString again does not add the parameters twice.
    values.clear();
    StringBuilder sql = new StringBuilder();
    for (ColumnRef c : columns) {
      sql.append(sql.length() == 0 ? "SELECT " : ", ").append(c.getName());
    }
    sql.append(" FROM ").append(table.getName());
    return filter == null ? sql.toString() : sql.append(" WHERE ").append(where(filter)).toString();
  }

  private String where(Expression e) {
    if (e instanceof BinaryCondition) {
      return where(((BinaryCondition) e).getLeft()) + " AND " + where(((BinaryCondition) e).getRight());
    }
    // Anything that is not an AND is expected to be a column, an operator and a literal. Other
    // shapes fail the casts.
    ComparisonExpression c = (ComparisonExpression) e;
    values.add(((Literal) c.getRight()).evaluate().getObject());
    return ((ColumnRef) c.getLeft()).getName() + " " + c.getOperator().text + " ?";
  }
}
