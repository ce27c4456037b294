package TorteVo;

/**
 * How rows are written into a table: the staging table's suffix, whether each step runs in a
 * transaction (transactionMode other than 0), the batch size (0: one batch), bulk copy, the mode
 * (1: an existing target is dropped, 2: emptied, when flag 1 is set) and flags.
 */
public class InsertOptions implements Cloneable {
  public String tempTableSuffix;
  public int transactionMode;
  public int batchSize;
  public int bulkCopyMode;
  public Object bulkCopyOptions;
  public int mode;
  public int flags;
  public int rowsBackupMode;

  public InsertOptions copy() {
    try {
      // Object.clone is shallow, so the copy shares the same bulkCopyOptions object.
      return (InsertOptions) clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  public boolean hasMode(int mode) {
    // True when any of the given bits is set: hasMode(3) is true for mode 1.
    return (this.mode & mode) != 0;
  }

  public boolean hasFlag(int flag) {
    return (flags & flag) != 0;
  }
}
