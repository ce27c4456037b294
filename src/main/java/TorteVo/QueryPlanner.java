package TorteVo;

/** Chooses the plan of a SELECT: COUNTONLY when it selects no column of the rows ("SELECT COUNT(*)"). */
public class QueryPlanner {
  public PlanType adjustPlan(SubQueryNode query) {
    return query.getColumns().isEmpty() ? PlanType.COUNTONLY : PlanType.FULL;
  }
}
