package TorteVo;

/** Visits the parts of a parsed statement. */
public interface TableVisitor {
  /**
   * There is one overload for each kind of node, and any of them may throw.
   */
  void visit(BaseStatement statement) throws Exception;

  void visit(TableRef table) throws Exception;

  void visit(ColumnRef column) throws Exception;

  void visit(Expression expression) throws Exception;
}
