/*
 * Holds what is bound to one ? placeholder under its fixed 1-based index; bind sets the value and
 * its bound flag together, and clone copies all three fields.
 */
package TorteVo;

/** The value bound to a '?' parameter (1-based index). */
public final class SqlValue implements DeepCopyable {
  private final int index;
  private Object value;
  /**
   * Kept apart from value, so binding null can still count as bound.
   */
  private boolean bound;

  public SqlValue(int index) {
    this.index = index;
  }

  public int getIndex() {
    return index;
  }

  public Object getValue() {
    return value;
  }

  public boolean isBound() {
    return bound;
  }

  public void bind(Object value, boolean bound) {
    this.value = value;
    this.bound = bound;
  }

  @Override
  public Object clone() {
    SqlValue copy = new SqlValue(index);
    copy.bind(value, bound);
    return copy;
  }
}
