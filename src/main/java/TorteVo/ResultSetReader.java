/*
 * Wraps a JDBC ResultSet so columns are read by name; call next before each row's reads.
 */
package TorteVo;

import java.sql.ResultSet;
import java.sql.SQLException;

/** Reads the rows of a JDBC result by column name. */
public class ResultSetReader {
  private final ResultSet rs;

  public ResultSetReader(ResultSet rs) {
    this.rs = rs;
  }

  /**
   * The cursor starts before the first row, so this must precede any read.
   */
  public boolean next() throws SQLException {
    return rs.next();
  }

  public String getString(String column) throws SQLException {
    return rs.getString(column);
  }

  /**
   * An SQL NULL reads as 0, as in ResultSet.getInt.
   */
  public int getInt(String column) throws SQLException {
    return rs.getInt(column);
  }

  public void close() throws SQLException {
    rs.close();
  }
}
