/*
 * Keeps a step's relationship and name fixed, while set changes its value and ordinal together,
 * and clone copies all four fields.
 */
package TorteVo;

/** A step of an EntityPath: the relationship it follows, its name, ordinal and value. */
public final class PathNode implements DeepCopyable {
  /**
   * empty(), root() and self() return the same shared instance on every call, so calling set on
   * one of them changes it for every holder.
   */
  private static final PathNode EMPTY = new PathNode(null, ""), ROOT = new PathNode(null, "/"), SELF = new PathNode(null, ".");
  private final Relationship relationship;
  private final String name;
  private Object value;
  /**
   * Stays -1 until set gives the node an ordinal.
   */
  private int ordinal = -1;

  public PathNode(Relationship relationship, String name) {
    this.relationship = relationship;
    this.name = name;
  }

  public static PathNode empty() {
    return EMPTY;
  }

  public static PathNode root() {
    return ROOT;
  }

  public static PathNode self() {
    return SELF;
  }

  public Relationship getRelationship() {
    return relationship;
  }

  public String getName() {
    return name;
  }

  public boolean isNull() {
    return value == null;
  }

  public Object getValue() {
    return value;
  }

  /**
   * Only a null value gives the default, and any other value goes through toString.
   */
  public String getString(String defaultValue) {
    return value == null ? defaultValue : value.toString();
  }

  public int getOrdinal() {
    return ordinal;
  }

  public void set(Object value, int ordinal) {
    this.value = value;
    this.ordinal = ordinal;
  }

  @Override
  public Object clone() {
    // The copy refers to the same value object as the original, because set stores the reference.
    PathNode copy = new PathNode(relationship, name);
    copy.set(value, ordinal);
    return copy;
  }
}
