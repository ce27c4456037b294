package TorteVo;

/** Walks the tables of a RewriteContext: each table, then each of its columns. */
class TreeRewriter {
  protected final RewriteContext context;
  protected final boolean filter;
  protected final boolean includeNested;

  public TreeRewriter(RewriteContext context, boolean filter, boolean includeNested) {
    this.context = context;
    this.filter = filter;
    this.includeNested = includeNested;
  }

  public void rewrite() throws Exception {
    for (SqlTable table : context.tables) {
      if (visitElement(table)) {
        for (int i = 0; i < table.getColumns().size(); i++) {
          table.getColumns().set(i, visitColumn(table.getColumns().get(i)));
        }
      }
    }
  }

  /** Whether to go on to the element's columns. */
  protected boolean visitElement(SqlElement item) throws Exception {
    return true;
  }

  protected SqlColumn visitColumn(SqlColumn column) throws Exception {
    return column;
  }
}
