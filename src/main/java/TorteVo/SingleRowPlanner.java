package TorteVo;

public class SingleRowPlanner extends QueryPlanner {

    private final boolean singleRow;

    public SingleRowPlanner(boolean pSingleRow) {
        singleRow = pSingleRow;
    }

    @Override
    public PlanType adjustPlan(SubQueryNode pSubQuery) {
        PlanType plan = super.adjustPlan(pSubQuery);
        // With singleRow set, a COUNTONLY plan becomes INLINE_SINGLE_ROW; any other plan is kept.
        return singleRow && plan == PlanType.COUNTONLY
                ? PlanType.INLINE_SINGLE_ROW
                : plan;
    }

}
