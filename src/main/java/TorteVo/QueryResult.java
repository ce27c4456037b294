package TorteVo;

/** What an evaluator made of a query: its status. */
public class QueryResult {
  /**
   * Protected, so subclasses may change the status after construction.
   */
  protected ResultStatus status;

  public QueryResult(ResultStatus status) {
    this.status = status;
  }

  public ResultStatus getStatus() {
    return status;
  }

  /** Holds nothing open: a provider's rows are read from its statement (DriverBase.getResultSet). */
  public void close() {
  }
}
