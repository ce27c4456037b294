package TorteVo;

/** The kind of a Value. */
public enum ValueType {
  NULL, STRING, NUMBER, BOOLEAN, DATE, TIME, TIMESTAMP, BINARY;

  /** The kind for a java.sql.Types code. */
  public static ValueType of(int sqlType) {
    switch (sqlType) {
      case java.sql.Types.NULL: return NULL;
      case java.sql.Types.BOOLEAN: case java.sql.Types.BIT: return BOOLEAN;
      case java.sql.Types.DATE: return DATE;
      case java.sql.Types.TIME: return TIME;
      case java.sql.Types.TIMESTAMP: return TIMESTAMP;
      case java.sql.Types.BINARY: case java.sql.Types.VARBINARY: case java.sql.Types.LONGVARBINARY: return BINARY;
      case java.sql.Types.CHAR: case java.sql.Types.VARCHAR: case java.sql.Types.LONGVARCHAR: return STRING;
      default: return NUMBER;
    }
  }
}
