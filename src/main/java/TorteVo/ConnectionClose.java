package TorteVo;

/**
 * The operation acumaticaadoCloseConnection (sys_disconnect): logs the cookie session out and
 * forgets it, so the next request logs in again.
 */
public class ConnectionClose implements MetadataProvider {
  @Override
  public String getName() {
    return "acumaticaadoCloseConnection";
  }

  @Override
  public void execute(DataStore store) throws ProcessingException {
    ConnectionInfo settings = (ConnectionInfo) store.getObject("connection");
    // Holding the connection's lock keeps other requests off the cookie while it is logged out.
    synchronized (settings.getLock()) {
      // With no cookie there is no session to end, yet success is still reported.
      if (!PlatformUtil.isEmpty(settings.get("_cookie"))) {
        AcumaticaConnection client = ConnectionUtil.getApiClient(settings);
        RequestParams params = ConnectionUtil.buildRequestForUrl(store, client.getBaseUrl().get(new String[] {"entity", "auth", "logout"}).toString());
        client.execute("POST", client.createCall(params, null), params);
        // With the cookie gone, the next request logs in afresh.
        settings.setSetting("_cookie", null);
      }
    }
    store.setOutput("Success", "true");
    store.pushRow();
  }
}
