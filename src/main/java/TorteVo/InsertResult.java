package TorteVo;

/** What an insert wrote. */
public class InsertResult {
  /**
   * Rows the driver counted, where a count the driver could not give is taken as one row.
   */
  public int rowCount;
}
