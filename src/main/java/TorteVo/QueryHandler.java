package TorteVo;

/** An operation that builds its request from the store's query before reading it. */
public interface QueryHandler {
  /**
   * Runs before the store is read, so the request can follow its query.
   */
  void prepare(DataStore store) throws ProcessingException;
}
