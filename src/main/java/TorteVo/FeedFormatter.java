package TorteVo;

import java.nio.charset.StandardCharsets;

/**
 * Writes the rows of a run in a format to the context's feed output: begin, one write per row, and
 * end when the run's output ends.
 */
public abstract class FeedFormatter {
  public void begin(ResponseContext ctx) throws SchemaException {
    // Subclasses that override begin must call this, so the context knows its formatter.
    ctx.formatter = this;
  }

  public abstract void write(ResponseContext ctx, RowReader row) throws SchemaException;

  public void end(ResponseContext ctx) throws SchemaException {
  }

  protected void out(ResponseContext ctx, String text) throws SchemaException {
    try {
      // With no feed output the text is dropped without error.
      if (ctx.feedOutput != null) {
        ctx.feedOutput.write(text.getBytes(StandardCharsets.UTF_8));
        // Flushing after each write sends every row out as soon as it is written.
        ctx.feedOutput.flush();
      }
    } catch (java.io.IOException e) {
      throw new SchemaException("feed_output", "Unable to write the feed: " + ExceptionFormatter.format(e));
    }
  }

  /** The row's values of a column joined by ", ". */
  protected static String text(RowReader row, Object name) {
    StringBuilder s = new StringBuilder();
    for (Object v : row.getValues((String)name, false)) {
      // The separator goes only between values.
      s.append(s.length() > 0 ? ", " : "").append(v);
    }
    return s.toString();
  }

  protected static String xml(String s) {
    // '&' is replaced first so the entities added after it are not escaped twice.
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
