package TorteVo;

/** A template node that tells the query it belongs to. */
interface NodeVisitor {
  /**
   * Gives the information of the query this node is part of.
   */
  QueryInfo getQueryInfo();
}
