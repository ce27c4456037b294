package TorteVo;

/** How a path is written into a query string: the prefix pattern ({0} is the entity part). */
public final class QueryConfig {
  private final String queryPrefix;

  /**
   * queryPrefix is kept as given; {0} in it stands for the entity part.
   */
  public QueryConfig(String queryPrefix) {
    this.queryPrefix = queryPrefix;
  }

  public String getQueryPrefix() {
    return queryPrefix;
  }
}
