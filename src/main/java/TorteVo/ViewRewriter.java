package TorteVo;

/**
 * View converter only converts view to actual schema and table.
 */
final class ViewRewriter implements TableRefConverter {

	@Override
	public TableRef convert(TableRef converted, QueryPartKind partType) {
		if (QueryPartKind.Pivot == partType) {
			return TableRef.builderWith(converted.getCatalog(), converted.getSchema(), converted.getName())
					.withPivot(converted.getPivot()).withAlias(converted.getAlias()).build();
		} else {
			return TableRef.builderWith(converted.getCatalog(), converted.getSchema(), converted.getName())
					.withAlias(converted.getAlias()).build();
		}
	}

	@Override
	public boolean isApplicable(TableRef converted, QueryPartKind partType) {
		return partType != QueryPartKind.JoinPart;
	}

	@Override
	public boolean isSupported(TableRef converted, QueryPartKind partType) {
		return true;
	}
}
