package TorteVo;

/**
 * Builds the host's queries in its session.
 */
public class QueryProcessor {
  /**
   * Set once at construction and never replaced.
   */
  final Session session;

  public QueryProcessor(Session session) {
    this.session = session;
  }
}
