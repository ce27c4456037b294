package TorteVo;

/** A column of the rewrite tree; marked is the flag the rewriters set and clear. */
class SqlColumn extends SqlElement {
  /**
   * Starts false, as any boolean field does.
   */
  public boolean marked;
}
