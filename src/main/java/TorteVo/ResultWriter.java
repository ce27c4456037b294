package TorteVo;

import java.util.Vector;

/**
 * A writer that a host's script hands the rows of a run to, the current row first, when
 * includeRows is set; the driver's scripts have none.
 */
public class ResultWriter {
  public boolean includeRows = true;

  public boolean isEmpty() {
    // Always false, so this writer is never treated as empty.
    return false;
  }

  public void writeRows(ResponseContext ctx, Vector rows) {
  }
}
