package TorteVo;

/** A statement handed to a provider to run. */
public class Response {
  private final StatementText encoder;

  public Response(StatementText encoder, int count) {
    this.encoder = encoder;
  }

  public String getStatement() {
    return encoder.getSql();
  }
}
