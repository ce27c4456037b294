package TorteVo;

/** The column a conversion is for (java.sql.Types code). */
final class ConversionContext {
  /**
   * A java.sql.Types constant such as Types.VARCHAR, fixed at construction.
   */
  final int sqlType;

  ConversionContext(int sqlType) {
    this.sqlType = sqlType;
  }
}
