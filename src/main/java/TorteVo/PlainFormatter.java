package TorteVo;

/**
 * Plain text: a "name: value" line per column, a blank line after each row.
 */
public class PlainFormatter extends FeedFormatter {
  @Override
  public void write(ResponseContext ctx, RowReader row) throws SchemaException {
    StringBuilder s = new StringBuilder();
    for (Object name : row.getColumnNames(null, false)) {
      // A column Id of 1 gives the line "Id: 1".
      s.append(name + ": " + text(row, name) + "\n");
    }
    // The extra newline leaves a blank line between rows.
    out(ctx, s.append("\n").toString());
  }
}
