package TorteVo;

/** A statement handed to a provider to run. */
public class Response {
  private final StatementText statement;

  public Response(StatementText statement, int count) {
    // count is not kept.
    this.statement = statement;
  }

  public String getStatement() {
    return statement.getSql();
  }
}
