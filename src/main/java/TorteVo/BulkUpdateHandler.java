package TorteVo;

import java.sql.SQLException;

/**
 * An UPDATE whose WHERE names no record by its Id: SqlExecutor finds the records and runs the
 * MERGE block once for each, with its Id as the WHERE.
 */
public class BulkUpdateHandler {
  /** Whether the statement's WHERE has Id = value. */
  public static boolean isSingleRow(DataStore store) {
    for (Expression e : new QueryEvaluatorBase((BaseStatement) store.getObject("query")).getConjuncts()) {
      if (e instanceof ComparisonExpression && ((ComparisonExpression) e).getOperator() == ComparisonOperator.EQUAL
          && ((ComparisonExpression) e).getLeft() instanceof ColumnRef && "Id".equalsIgnoreCase(((ColumnRef) ((ComparisonExpression) e).getLeft()).getName())) {
        return true;
      }
    }
    return false;
  }

  public static void dispatch(DataStore store) throws ProcessingException {
    try {
      new SqlExecutor((ConnectionInfo) store.getObject("connection"), (BaseStatement) store.getObject("query")).update();
    } catch (SQLException e) {
      throw ErrorUtil.wrap(e.getCause() == null ? e : e.getCause());
    }
  }
}
