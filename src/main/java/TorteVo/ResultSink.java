package TorteVo;

/**
 * The caller's end of a run: takes each row pushed.
 */
public interface ResultSink {
  /**
   * ScriptEngine.run collects each row into its result as a column map.
   */
  void accept(RowWrapper row);
}
