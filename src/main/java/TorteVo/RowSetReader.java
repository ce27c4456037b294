package TorteVo;

/** Reads the rows of a RowSource from the first. */
public class RowSetReader extends RowSource {
  public RowSetReader(RowSource rows, ConnectionInfo connection) {
    // Shares the rows list of rows but starts its own position before the first row.
    super(rows.getColumns(), rows.rows);
  }
}
