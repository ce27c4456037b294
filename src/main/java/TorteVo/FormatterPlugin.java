package TorteVo;

/**
 * A formatter a host adds under its own format name.
 */
public interface FormatterPlugin {
  /**
   * Writes one row in the host's format.
   */
  void write(ResponseContext ctx, RowReader row) throws SchemaException;
}
