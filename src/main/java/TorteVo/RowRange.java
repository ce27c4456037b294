package TorteVo;

/** Rows begin..end (exclusive) and the set of them that match. */
class RowRange {
  /**
   * end is exclusive, so the range holds end - begin rows; for example, 10..15 covers five.
   */
  public final int begin;
  public final int end;
  public final RowSet rows;

  public RowRange(int begin, int end, RowSet rows) {
    this.begin = begin;
    this.end = end;
    this.rows = rows;
  }
}
