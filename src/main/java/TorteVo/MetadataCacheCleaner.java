package TorteVo;

/**
 * The operation coreClearMetadataCache (SYS_CLEARMETADATACACHE): forgets what the connection
 * caches of its metadata, by CacheType (All, Tables, Views, TableColumns, Procedures,
 * ProcedureParameters) and Name, so the next query fetches it afresh (with an OData schema's
 * $metadata, which both its tables and columns are read from). The table list holds the views too;
 * procedures and their parameters are read from their scripts each time, so nothing of them is
 * cached.
 */
public class MetadataCacheCleaner implements MetadataProvider {
  @Override
  public String getName() {
    return "coreClearMetadataCache";
  }

  @Override
  public void execute(DataStore store) throws ProcessingException {
    ConnectionInfo connection = (ConnectionInfo) store.getObject("connection");
    // A missing CacheType means All.
    String type = Settings.valueOrDefault(store.getString("CacheType"), "All");
    String name = store.getString("Name");
    boolean all = Settings.matches(type, "All");
    // All removals are made under the connection's lock, so other holders of that lock see them
    // together.
    synchronized (connection.getLock()) {
      if (all || Settings.matches(type, "Tables") || Settings.matches(type, "Views")) {
        // Views clears the same "tables" entry, since that list holds the views.
        ConnectionStringParser.remove(connection.getLock(), "tables");
      }
      if (all || Settings.matches(type, "TableColumns")) {
        // Column keys are "columns:" plus the lower-cased name, so Name "Orders" removes
        // "columns:orders". With no Name, all columns are removed.
        connection.cache.keySet().removeIf(k -> PlatformUtil.isEmpty(name) ? k.startsWith("columns:") : k.equals("columns:" + name.toLowerCase()));
      }
      // Every type except the two procedure types clears the OData metadata.
      if (!Settings.matches(type, "Procedures") && !Settings.matches(type, "ProcedureParameters")) {
        // an OData schema's tables and columns are both read from its $metadata
        ConnectionStringParser.remove(connection.getLock(), "odata:metadata");
      }
    }
    // A single row with Success = true.
    store.setOutput("Success", "true");
    store.pushRow();
  }
}
