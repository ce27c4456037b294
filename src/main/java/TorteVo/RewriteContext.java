package TorteVo;

/** What a TreeRewriter works on: the tables of a query. */
final class RewriteContext {
  /**
   * Starts empty; each context gets its own list.
   */
  final java.util.List<SqlTable> tables = new java.util.ArrayList<>();
}
