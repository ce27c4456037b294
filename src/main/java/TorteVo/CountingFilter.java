/*
 * Before each element is visited, counts the marked columns of a table element. When more than one
 * is marked, every column then visited through visitColumn is unmarked, and a single mark is kept.
 */
package TorteVo;

class CountingFilter extends TreeRewriter {

	private int flagCount;

	public CountingFilter(RewriteContext context, boolean filter, boolean includeNested) {
		super(context, filter, includeNested);
	}

	@Override
	protected boolean visitElement(SqlElement item) throws Exception {
		// Reset for every element, so a non-table element leaves the count at zero and unmarks
		// nothing.
		flagCount = 0;
		// Count the marked columns.
		if (item instanceof SqlTable) {
			SqlTable table = (SqlTable) item;
			for (SqlColumn column : table.getColumns()) {
				if (column.marked) {
					flagCount++;
				}
			}
		}
		return super.visitElement(item);
	}

	@Override
	protected SqlColumn visitColumn(SqlColumn column) throws Exception {
		if (column.marked && flagCount > 1) {
			// flagCount is not lowered here, so every marked column of that table is unmarked, not
			// all but one.
			column.marked = false;
		}
		return super.visitColumn(column);
	}

}
