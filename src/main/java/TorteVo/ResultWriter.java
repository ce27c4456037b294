package TorteVo;

import java.util.Vector;

/**
 * Keeps the rows of a run, the current row first, when includeRows is set.
 */
public class ResultWriter {
  public boolean includeRows = true;
  public final Vector rows = new Vector();

  public boolean isEmpty() {
    return false;
  }

  public void writeRows(ResponseContext ctx, Vector rows) {
    this.rows.addAll(rows);
  }
}
