package TorteVo;

/** A node that copies itself with its children. */
public interface DeepCopyable {
  /**
   * The copy includes the node's children, not only the node itself.
   */
  Object clone();
}
