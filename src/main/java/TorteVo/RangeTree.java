package TorteVo;

/** The tree that owns TreeNodes: its root. */
class RangeTree {
  /**
   * Public and mutable; stays null until assigned.
   */
  public TreeNode root;
}
