/*
 * Rebuilds a table reference from its catalog, schema, name and alias, keeping the pivot only for
 * Pivot parts. It applies to every part except JoinPart and reports every reference as supported.
 */
package TorteVo;

/**
 * View converter only converts view to actual schema and table.
 */
final class ViewRewriter implements TableRefConverter {

	@Override
	public TableRef convert(TableRef table, QueryPartKind partType) {
		if (QueryPartKind.Pivot == partType) {
			return TableRef.builderWith(table.getCatalog(), table.getSchema(), table.getName())
					.withPivot(table.getPivot()).withAlias(table.getAlias()).build();
		} else {
			// Any pivot on the input reference is left out here.
			return TableRef.builderWith(table.getCatalog(), table.getSchema(), table.getName())
					.withAlias(table.getAlias()).build();
		}
	}

	@Override
	public boolean isApplicable(TableRef table, QueryPartKind partType) {
		return partType != QueryPartKind.JoinPart;
	}

	@Override
	public boolean isSupported(TableRef table, QueryPartKind partType) {
		return true;
	}
}
