package TorteVo;

/** Chooses the plan of a SELECT: COUNTONLY when it selects no column of the rows, only COUNT(*). */
public class QueryPlanner {
  public PlanType adjustPlan(SubQueryNode query) {
    // With no columns at all, allMatch is true and the plan is COUNTONLY.
    return query.getColumns().stream().allMatch(c -> "COUNT".equals(c.getAggregate()) && c.getName().equals("*"))
        ? PlanType.COUNTONLY : PlanType.FULL;
  }
}
