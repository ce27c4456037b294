package TorteVo;

/** A column named in a statement: [table.]name, with the alias SELECT gives it ("*" is all), or COUNT/SUM of it. */
public class ColumnRef extends Expression {
  private final TableRef table;
  private final String name;
  private String alias;
  private String aggregate;

  public ColumnRef(TableRef table, String name) {
    this.table = table;
    this.name = name;
  }

  public TableRef getTable() {
    return table;
  }

  public String getName() {
    return name;
  }

  public String getAlias() {
    // With no alias set, the column's name serves as its alias.
    return alias == null ? name : alias;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  /** COUNT or SUM of the column in a SELECT list, or null for the column itself. */
  public String getAggregate() {
    return aggregate;
  }

  public void setAggregate(String aggregate) {
    this.aggregate = aggregate;
  }

  /**
   * A plain column never carries an expression; ColumnExpression overrides this.
   */
  public boolean isExpression() {
    return false;
  }

  /** The entity path the column reads: none, as no statement sets one. */
  public Object getEntity() {
    return null;
  }

  public boolean isEntityRef() {
    return false;
  }

  @Override
  public Object clone() {
    // The table is shared, not cloned; alias and aggregate are copied so the copy reads the same.
    ColumnRef copy = new ColumnRef(table, name);
    copy.alias = alias;
    copy.aggregate = aggregate;
    return copy;
  }
}
