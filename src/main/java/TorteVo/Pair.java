/*
 * Holds a fixed key and value, plus a mutable size that stays 0 until setSize is called.
 */
package TorteVo;

/** A key, a value and a size. */
public class Pair {
  private final Object key;
  private final Object value;
  private int size;

  public Pair(Object key, Object value) {
    this.key = key;
    this.value = value;
  }

  public Object getKey() {
    return key;
  }

  public Object getValue() {
    return value;
  }

  public int getSize() {
    return size;
  }

  public void setSize(int size) {
    this.size = size;
  }
}
