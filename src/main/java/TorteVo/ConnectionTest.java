package TorteVo;

/**
 * The operation acumaticaadoTestConnection (sys_connect): logs in, or with no cookie session asks
 * the service URL, so a wrong login fails with the server's message.
 */
public class ConnectionTest implements MetadataProvider {
  @Override
  public String getName() {
    return "acumaticaadoTestConnection";
  }

  @Override
  public void execute(DataStore store) throws ProcessingException {
    ConnectionInfo settings = (ConnectionInfo) store.getObject("connection");
    RequestParams params = ConnectionUtil.buildRequest(store);
    // With a Cookie header nothing is sent; otherwise one GET checks the login, and its failure
    // reaches the caller.
    if (!Settings.matches(params.get("header:name"), "Cookie")) {
      ConnectionUtil.getApiClient(settings).executeForString("GET", params);
    }
  }
}
