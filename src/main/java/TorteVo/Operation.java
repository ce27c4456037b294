package TorteVo;

/**
 * An operation that reads a response through a JsonDocument: it is called back once per record read.
 */
public interface Operation {
  /**
   * Ends the operation on store; it throws ProcessingException to fail it.
   */
  void finish(DataStore store) throws ProcessingException;
}
