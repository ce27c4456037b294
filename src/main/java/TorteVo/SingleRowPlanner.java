/*
 * Adjusts the base planner's choice: with singleRow set, a COUNTONLY plan becomes
 * INLINE_SINGLE_ROW, and every other plan passes through unchanged.
 */
package TorteVo;

public class SingleRowPlanner extends QueryPlanner {

    private final boolean singleRow;

    public SingleRowPlanner(boolean singleRow) {
        this.singleRow = singleRow;
    }

    @Override
    public PlanType adjustPlan(SubQueryNode subQuery) {
        PlanType plan = super.adjustPlan(subQuery);
        return singleRow && plan == PlanType.COUNTONLY
                ? PlanType.INLINE_SINGLE_ROW
                : plan;
    }

}
