package TorteVo;

/** How a path step reaches its entity: the navigation property's name. */
public final class Relationship {
  private final String name;

  public Relationship(String name) {
    // Fixed at construction.
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
