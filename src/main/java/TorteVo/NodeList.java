package TorteVo;

import java.util.ArrayList;

/** A list of SQL nodes; clone() copies the list, not the nodes. */
public class NodeList<T> extends ArrayList<T> {
  @Override
  public NodeList<T> clone() {
    // The cast holds because ArrayList.clone keeps the runtime class; the copy shares its
    // elements.
    return (NodeList<T>) super.clone();
  }
}
