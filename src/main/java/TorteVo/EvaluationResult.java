package TorteVo;

/** The outcome of an evaluation kept with the query: its status and a message (the request URL). */
public class EvaluationResult {
  /**
   * Null until the builder sets it.
   */
  private ResultStatus status;
  private String message;

  public ResultStatus getStatus() {
    return status;
  }

  public String getMessage() {
    return message;
  }

  public static class Builder {
    /**
     * build() returns this same instance, so setters called after build change the built result.
     */
    private final EvaluationResult result = new EvaluationResult();

    public Builder setStatus(ResultStatus status) {
      result.status = status;
      return this;
    }

    public Builder setMessage(String message) {
      result.message = message;
      return this;
    }

    public EvaluationResult build() {
      return result;
    }
  }
}
