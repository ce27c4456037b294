package TorteVo;

/** The plan of a replication: the task, its table and the options it runs with. */
public class SyncResult {
  /**
   * The fields are final, so a plan does not change once it is built.
   */
  public final SyncTask task;
  public final TableRef table;
  public final InsertOptions options;

  public SyncResult(SyncTask task, TableRef table, InsertOptions options) {
    this.task = task;
    this.table = table;
    this.options = options;
  }
}
