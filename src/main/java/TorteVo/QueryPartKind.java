package TorteVo;

/**
 * Each constant names one shape a table reference in a query can take.
 */
public enum QueryPartKind {
	/**
	 * A Nested JOIN table.
	 */
	NestedJoin,

	/**
	 * A nested query table.
	 */
	NestedQuery,

	/**
	 * A simple table.
	 */
	SimpleTable,

	/**
	 * A join part of the query containing more than one table.
	 */
	JoinPart,

	/**
	 * A cross or outer apply table.
	 */
	CrossApply,

	/**
	 * A pivot or unpivot table.
	 */
	Pivot,

	/**
	 * A table-valued function.
	 */
	TVF
};
