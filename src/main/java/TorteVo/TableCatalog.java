package TorteVo;

/** Where the tables of a database are looked up. */
public interface TableCatalog {
  /**
   * tableExists passes null types and counts any result as the table existing.
   */
  TableInfo[] findTables(String catalog, String schema, String table, String[] types) throws Exception;
}
