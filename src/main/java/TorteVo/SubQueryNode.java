package TorteVo;

import java.util.ArrayList;
import java.util.List;

/** SELECT [TOP n] columns FROM table [WHERE ...] [GROUP BY ...] [ORDER BY ...] [LIMIT n [OFFSET m]]. */
public class SubQueryNode extends BaseStatement {
  private List<OrderItem> orderBy = new ArrayList<>();
  private List<ColumnRef> groupBy = new ArrayList<>();
  private LimitClause limitClause;

  public SubQueryNode(ParseContext context) {
    super(context);
  }

  public List<OrderItem> getOrderBy() {
    return orderBy;
  }

  public List<ColumnRef> getGroupBy() {
    return groupBy;
  }

  /** Whether the SELECT groups or aggregates: it answers one row for each group. */
  public boolean isAggregate() {
    // A single aggregate column makes the query aggregate even without GROUP BY.
    return !groupBy.isEmpty() || getColumns().stream().anyMatch(c -> c.getAggregate() != null);
  }

  public LimitClause getLimitClause() {
    return limitClause;
  }

  public void setLimitClause(LimitClause limitClause) {
    this.limitClause = limitClause;
  }

  /** Whether the sub-query only joins tables and reads none itself: never, a SELECT reads its table. */
  public boolean isJoinOnly() {
    return false;
  }

  /** The joins of the table read. */
  public List<JoinClause> getJoins() {
    // This is a new list on each call, holding at most the one join of the table read.
    List<JoinClause> joins = new ArrayList<>();
    // No table, or a table with no join, gives an empty list.
    if (tableRef != null && tableRef.getJoin() != null) {
      joins.add(tableRef.getJoin());
    }
    return joins;
  }

  @Override
  public Object clone() {
    SubQueryNode copy = new SubQueryNode(parseContext);
    copy.copyFrom(this);
    // The lists are copied so the copy can be reordered or regrouped on its own; their items and
    // the limit clause are shared.
    copy.orderBy = new ArrayList<>(orderBy);
    copy.groupBy = new ArrayList<>(groupBy);
    copy.limitClause = limitClause;
    return copy;
  }
}
