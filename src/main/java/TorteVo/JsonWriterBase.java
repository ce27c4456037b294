package TorteVo;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A JSON feed: writeHeader at begin, writeRow per row, and the closing of the items array at end
 * (none for jsonp, which writes no opening).
 */
public abstract class JsonWriterBase extends FeedFormatter {
  /** True to write the columns of fields, in their order, rather than the row's. */
  protected boolean useColumnList = false;
  /** The columns asked for (none: all). */
  protected Hashtable fields = new Hashtable();

  protected Vector getColumnList() {
    // The order is the Hashtable's key order.
    return new Vector(fields.keySet());
  }

  /** The name a column is written under; null keeps its own. */
  protected String mapColumnName(String name) {
    return null;
  }

  public void writeHeader(ResponseContext cx) throws ProcessingException {
  }

  public abstract void writeRow(ResponseContext cx, RowReader row) throws ProcessingException;

  protected void flushOutput(ResponseContext cx) throws ProcessingException {
  }

  @Override
  public void begin(ResponseContext ctx) throws SchemaException {
    // super.begin runs before the header is written.
    super.begin(ctx);
    try {
      writeHeader(ctx);
    } catch (SchemaException e) {
      throw e;
    } catch (ProcessingException e) {
      throw new SchemaException(e.getCode(), e.getMessage(), e);
    }
  }

  @Override
  public void write(ResponseContext ctx, RowReader row) throws SchemaException {
    try {
      writeRow(ctx, row);
    } catch (SchemaException e) {
      throw e;
    } catch (ProcessingException e) {
      throw new SchemaException(e.getCode(), e.getMessage(), e);
    }
  }

  @Override
  public void end(ResponseContext ctx) throws SchemaException {
    try {
      flushOutput(ctx);
    } catch (ProcessingException e) {
      throw new SchemaException(e.getCode(), e.getMessage(), e);
    }
    // Output is flushed before the closing. With the jsonp input true, nothing is closed; the
    // addparen flag adds ")".
    if (!PlatformUtil.parseBoolean(ctx.getInputs().getString("jsonp", false), false)) {
      out(ctx, SettingsUtil.containsFlag("addparen", ctx.flags) ? "]})" : "]}");
    }
  }
}
