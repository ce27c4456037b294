package TorteVo;

/** A value a query builder took from the WHERE (a key equality, or the whole filter text), by column name. */
public class FilterEntry {
  public final String name;
  public final String value;
  public final String operator;

  public FilterEntry(String name, String value) {
    // The operator is null when none is given.
    this(name, value, null);
  }

  public FilterEntry(String name, String value, String operator) {
    this.name = name;
    this.value = value;
    this.operator = operator;
  }
}
