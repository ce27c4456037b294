package TorteVo;

/** Changes the columns of a provider's tables. */
public abstract class SchemaModifier {
  /** Changes the type or size of existing to that of column, character sizes times sizeFactor. */
  protected abstract void alterColumn(TableRef table, FieldRef existing, FieldRef column, int sizeFactor) throws Exception;
}
