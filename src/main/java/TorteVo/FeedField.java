package TorteVo;

/**
 * A feed column's name split into its namespace (before ':', or null) and name.
 */
public class FeedField {
  /**
   * Null when the column name has no ':'.
   */
  public String namespace;
  public String name;
}
