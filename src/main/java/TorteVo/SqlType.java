package TorteVo;

/** The type of a SQL-tree node: a java.sql.Types code. */
public final class SqlType {
  /**
   * One shared instance stands for any type, and anyType always returns it.
   */
  private static final SqlType ANY = new SqlType(java.sql.Types.OTHER);
  private final int code;

  public SqlType(int code) {
    this.code = code;
  }

  public static SqlType anyType() {
    return ANY;
  }

  public int getCode() {
    return code;
  }
}
