package TorteVo;

import java.sql.SQLException;

/**
 * An UPDATE whose WHERE has more than equalities on the table's keys (or Id): SqlExecutor finds
 * the records and runs the MERGE block once for each, with its keys as the WHERE.
 */
public class BulkUpdateHandler {
  /** Whether each condition of the statement's WHERE is key = value (Id counts as a key). */
  public static boolean isSingleRow(DataStore store) throws ProcessingException {
    BaseStatement query = (BaseStatement) store.getObject("query");
    ColumnCollection columns = ConnectionStringParser.getColumns((ConnectionInfo) store.getObject("connection"), query.getTableName());
    for (Expression e : new QueryEvaluatorBase(query).getConjuncts()) {
      // Anything other than an equality, or an equality whose left side is not a column, gives a
      // null name and fails the check.
      Expression left = e instanceof ComparisonExpression && ((ComparisonExpression) e).getOperator() == ComparisonOperator.EQUAL ? ((ComparisonExpression) e).getLeft() : null;
      String name = left instanceof ColumnRef ? ((ColumnRef) left).getName() : null;
      // Id passes in any letter case. Any other column must exist in the table and be a key.
      if (!"Id".equalsIgnoreCase(name) && (columns.getByName(name) == null || !columns.getByName(name).isKey())) {
        return false;
      }
    }
    // A WHERE with no conditions also counts as single-row.
    return true;
  }

  public static void dispatch(DataStore store) throws ProcessingException {
    try {
      new SqlExecutor((ConnectionInfo) store.getObject("connection"), (BaseStatement) store.getObject("query")).update();
    } catch (SQLException e) {
      // When the SQLException has a cause, the cause is reported in its place.
      throw ErrorUtil.wrap(e.getCause() == null ? e : e.getCause());
    }
  }
}
