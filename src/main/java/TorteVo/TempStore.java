package TorteVo;

/** The #temp tables of a connection (rows INSERTed into a name ending in #TEMP, kept in its cache). */
public class TempStore {
  private final ConnectionInfo connection;

  public TempStore(ConnectionInfo connection) {
    this.connection = connection;
  }

  /** The rows of the table; an error if it has none. */
  public TempTable openTable(String name) throws ProcessingException {
    // Each call gives a new TempTable, positioned before its first row.
    return new TempTable(TempTableReader.read(connection.getLock(), name, name, "", true, false));
  }
}
