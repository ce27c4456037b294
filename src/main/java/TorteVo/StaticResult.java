package TorteVo;

import java.util.List;
import java.util.Map;

/** A result that is only the clauses collected so far (a join-only sub-query). */
public class StaticResult extends QueryResult {
  /**
   * This is null until setRows is called, and the map is kept, not copied.
   */
  private Map<ClauseType, List<Object>> rows;

  public StaticResult(ResultStatus status) {
    super(status);
  }

  public void setRows(Map<ClauseType, List<Object>> rows) {
    this.rows = rows;
  }

  public Map<ClauseType, List<Object>> getRows() {
    return rows;
  }
}
