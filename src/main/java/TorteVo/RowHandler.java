package TorteVo;

/**
 * Takes the rows a script pushes.
 */
public interface RowHandler {
  /**
   * Each pushed row arrives with the context it was pushed in.
   */
  void write(ResponseContext ctx, RowReader row) throws SchemaException;
}
