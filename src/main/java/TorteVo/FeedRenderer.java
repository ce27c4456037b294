/*
 * Renders a feed inside its source owner's scope. render installs the input and the context's row
 * handler, begins the context with this renderer, lets the source finish, and then hands the
 * buffered rows to the owner's writer. write is the per-row entry point. It counts items, passes
 * each row to the handler, and clones rows into the buffer when the writer wants them.
 */
package TorteVo;

import java.util.Vector;

public class FeedRenderer extends FormatterBase {
   private int itemCount = 0;
   private RowHandler handler = null;

   public FeedRenderer(ResponseContext ctx, String scriptName, String method) throws SchemaException {
      super(ctx, scriptName, method);
   }

   public FeedRenderer(ResponseContext ctx, String scriptName) throws SchemaException {
      super(ctx, scriptName);
   }

   @Override
   public void render(ResponseContext ctx, boolean runPostprocessors) throws SchemaException {
      // The scope pushed here is popped in the finally block, so the scope stack stays balanced
      // even if finishing the source throws.
      ctx.state.scopes.push(this.source.getOwner());

      try {
         ctx.getItem("_input").setSource(this.inputSource);
         // A fresh buffer on each render keeps rows from an earlier render out of this one.
         this.rows = new Vector();
         this.handler = ctx.getHandler();
         ctx.begin(this);
         if (ctx.getAttributes() != null && ctx.getAttributes().getString("@info", false) != null) {
            ctx.state.style = "info";
         }

         this.source.finish(ctx);
         // Rows are written in one batch after the source finishes, and only if at least one was
         // buffered.
         if (this.rows != null && this.rows.size() > 0) {
            this.source.getOwner().getWriter().writeRows(ctx, this.rows);
         }
      } finally {
         ctx.reset();
         ctx.state.scopes.pop();
      }

   }

   @Override
   public void write(ResponseContext ctx, RowReader row) throws SchemaException {
      ++this.itemCount;
      if (this.handler != null) {
         this.handler.write(ctx, row);
      }

      if (this.source.getOwner() != null && this.source.getOwner().getWriter() != null) {
         ResultWriter writer = this.source.getOwner().getWriter();
         if (!writer.isEmpty() && writer.includeRows) {
            // the first buffered row carries the current context row
            if (this.rows.size() == 0) {
               this.rows.add(RowReader.cloneOf(ctx.getRow(), false));
            }

            this.rows.add(RowReader.cloneOf(row, false));
         }
      }

   }
}
