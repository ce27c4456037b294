/*
 * Abstract entity path whose subclasses expose a current node and deep-copy themselves through
 * clone and copyFrom.
 */
package TorteVo;

/** A path into an entity. */
public abstract class PathBase implements DeepCopyable {
  public abstract PathNode getNode();

  public abstract boolean hasNode();

  @Override
  public abstract Object clone();

  protected abstract void copyFrom(PathBase from);
}
