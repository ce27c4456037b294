package TorteVo;

import java.util.ArrayList;
import java.util.List;

/** SELECT [TOP n] columns FROM table [WHERE ...] [ORDER BY ...] [LIMIT n [OFFSET m]]. */
public class SubQueryNode extends BaseStatement {
  private List<OrderItem> orderBy = new ArrayList<>();
  private LimitClause limitClause;

  public SubQueryNode(ParseContext context) {
    super(context);
  }

  public List<OrderItem> getOrderBy() {
    return orderBy;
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
    List<JoinClause> joins = new ArrayList<>();
    if (tableRef != null && tableRef.getJoin() != null) {
      joins.add(tableRef.getJoin());
    }
    return joins;
  }

  @Override
  public Object clone() {
    SubQueryNode copy = new SubQueryNode(parseContext);
    copy.copyFrom(this);
    copy.orderBy = new ArrayList<>(orderBy);
    copy.limitClause = limitClause;
    return copy;
  }
}
