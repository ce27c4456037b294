package TorteVo;

/** The SQL a profile can hand to its server. */
public class SqlCapabilities {
  /**
   * These are comparison and logical operators only. LIKE, IN and arithmetic are not listed.
   */
  public static final String[] DEFAULT_CRITERIA = {"=", "<>", ">", ">=", "<", "<=", "AND", "OR", "NOT"};
}
