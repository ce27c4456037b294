package TorteVo;

/**
 * Comma-separated values (tab-separated for the tsv format): a header of the first row's columns,
 * then a line per row; values with the separator, a quote or a line break are quoted.
 */
public class CsvFormatter extends FeedFormatter {
  private boolean header;

  @Override
  public void write(ResponseContext ctx, RowReader row) throws SchemaException {
    String sep = "tsv".equals(ctx.state.formatName) ? "\t" : ",";
    StringBuilder s = new StringBuilder();
    // header belongs to the formatter, so it is written once, from the first row's columns.
    if (!header) {
      header = true;
      for (Object name : row.getColumnNames(null, false)) {
        s.append(s.length() > 0 ? sep : "").append(quote((String)name, sep));
      }
      s.append("\r\n");
    }
    boolean first = true;
    for (Object name : row.getColumnNames(null, false)) {
      s.append(first ? "" : sep).append(quote(text(row, name), sep));
      first = false;
    }
    out(ctx, s.append("\r\n").toString());
  }

  private static String quote(String v, String sep) {
    // Quotes are doubled inside a quoted value: a"b becomes "a""b".
    return v.contains(sep) || v.contains("\"") || v.contains("\n") || v.contains("\r") ? "\"" + v.replace("\"", "\"\"") + "\"" : v;
  }
}
