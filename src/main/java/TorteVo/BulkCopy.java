package TorteVo;

/** A database's own fast row loader, where its provider has one (createBulkCopy). */
public interface BulkCopy {
  void setDestination(TableRef table) throws Exception;

  void setColumnMappings(String[] columns) throws Exception;

  String getDestinationName();

  FieldRef[] getColumns() throws Exception;

  /**
   * Loads every row the reader gives into the destination table.
   */
  void writeRows(RowSetReader rows) throws Exception;
}
