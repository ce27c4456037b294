package TorteVo;

/**
 * The host's session: open from the host until closed.
 */
public class Session {
  private ConnectionSettings host;

  public Session(ConnectionSettings host) {
    this.host = host;
  }

  public void close() {
    // After close the session holds no settings.
    host = null;
  }
}
