package TorteVo;

/** Told of each statement a provider writes. */
public interface QueryListener {
  /**
   * Called once for each statement written, with its text.
   */
  void onQuery(StatementText statement);
}
