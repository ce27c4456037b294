/*
 * Writes rows as an HTML table through FeedFormatter's out: begin opens the document, each write
 * adds a row and end closes it, so calls must come in that order.
 */
package TorteVo;

/**
 * An HTML table: a header row of the first row's columns, then a row per row.
 */
public class HtmlFormatter extends FeedFormatter {
  private boolean header;

  @Override
  public void begin(ResponseContext ctx) throws SchemaException {
    super.begin(ctx);
    out(ctx, "<html><body><table>\n");
  }

  @Override
  public void write(ResponseContext ctx, RowReader row) throws SchemaException {
    StringBuilder s = new StringBuilder();
    // Only the first row written emits the heading row; later rows are written under the first
    // row's headings.
    if (!header) {
      header = true;
      s.append("<tr>");
      for (Object name : row.getColumnNames(null, false)) {
        s.append("<th>" + xml((String)name) + "</th>");
      }
      s.append("</tr>\n");
    }
    s.append("<tr>");
    for (Object name : row.getColumnNames(null, false)) {
      s.append("<td>" + xml(text(row, name)) + "</td>");
    }
    out(ctx, s.append("</tr>\n").toString());
  }

  @Override
  public void end(ResponseContext ctx) throws SchemaException {
    out(ctx, "</table></body></html>\n");
  }
}
