package TorteVo;

import java.util.List;

/**
 * Reads a #temp table of a connection: its rows, held in the connection's cache (under the lock)
 * as a List of RequestParams at "temp:" and the table's name in lower case.
 */
public class TempTableReader {
  public static RequestParams[] read(Object lock, String table, String column, String prefix, boolean required, boolean drop)
      throws ProcessingException {
    String key = "temp:" + table.trim().toLowerCase();
    List<RequestParams> rows = ConnectionStringParser.get(lock, key, null);
    if (rows == null && required) {
      throw ErrorUtil.create("The temporary table '" + table + "' for the column '" + column + "' does not exist.");
    }
    if (drop) {
      ConnectionStringParser.remove(lock, key);
    }
    return rows == null ? new RequestParams[0] : rows.toArray(new RequestParams[0]);
  }
}
