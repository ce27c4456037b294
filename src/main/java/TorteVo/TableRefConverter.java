package TorteVo;

/** Rewrites a table reference for one kind of query part. */
interface TableRefConverter {
  /**
   * The rewrite depends on both the table and the kind of query part.
   */
  TableRef convert(TableRef table, QueryPartKind partType);

  boolean isApplicable(TableRef table, QueryPartKind partType);

  boolean isSupported(TableRef table, QueryPartKind partType);
}
