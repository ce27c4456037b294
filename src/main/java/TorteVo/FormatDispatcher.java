/*
 * Sends each response row either to a ResultSink or, when no sink was given, to a feed formatter
 * chosen by the context's format name. Setup happens on the first write. It picks the formatter,
 * applies the row operation named by the context row's _opname, and begins the formatter,
 * reporting a failed lookup as an error row. Each write then clones the row for raw output if
 * needed, copies it into the buffer when one exists, and delivers it.
 */
package TorteVo;

import java.util.Vector;

public class FormatDispatcher implements RowHandler {
   private ResultSink target = null;
   /**
    * Becomes true only once a formatter exists. With a target and no formatter it stays false, so
    * the operation lookup and apply run again on every write.
    */
   private boolean initialized = false;
   /**
    * Set when the requested format has no built-in formatter and no plugin; its message is written
    * as the first feed item.
    */
   private SchemaException error = null;
   private FeedFormatter formatter = null;
   private Vector buffer = null;
   private RowOperation operation = null;

   public FormatDispatcher(ResultSink target) {
      this.target = target;
   }

   @Override
   public void write(ResponseContext ctx, RowReader row) throws SchemaException {
      if (!this.initialized) {
         if (this.target == null) {
            this.initFormatter(ctx);
         }

         RowReader current = ctx.getRow();
         // The operation is looked up by name in the context's shared operations table and applied
         // to the context row, not to the row being written.
         String operationName = current.getString("_opname", false);
         if (operationName != null) {
            this.operation = (RowOperation)ctx.state.operations.get(operationName);
         }

         if (this.operation != null) {
            this.operation.apply(current);
         }

         if (this.formatter != null) {
            this.initialized = true;
            this.formatter.begin(ctx);
            if (this.error != null) {
               // the unknown format is told as the feed's first item
               RowReader errorRow = new RowReader();
               errorRow.set("rsb:error", this.error.getMessage());
               this.formatter.write(ctx, errorRow);
            }
         }
      }

      RowReader copiedRow = null;
      // In raw mode the sink and buffer get an unchanged clone, while the original row is renamed
      // to "*" before the formatter sees it.
      if (ctx.state.raw) {
         copiedRow = RowReader.cloneOf(row, false);
         row.setName("*");
      }

      if (this.buffer != null) {
         if (copiedRow == null) {
            // Without a raw clone, the buffer gets a new RowReader carrying the row's flag and
            // copied contents, wrapped in a RowWrapper; the raw clone, by contrast, is added
            // unwrapped.
            RowReader bufferedRow = new RowReader();
            if (row.isFlagged()) {
               bufferedRow.setFlag(true);
            }

            bufferedRow.copyFrom(row, false);
            this.buffer.add(new RowWrapper(bufferedRow));
         } else {
            this.buffer.add(copiedRow);
         }
      }

      // A target takes precedence; the formatter receives rows only when no target was supplied.
      if (this.target != null) {
         RowWrapper w;
         if (copiedRow == null) {
            w = new RowWrapper(row);
         } else {
            w = new RowWrapper(copiedRow);
         }

         this.target.accept(w);
      } else if (this.formatter != null) {
         this.formatter.write(ctx, row);
      }

   }

   private void initFormatter(ResponseContext ctx) throws SchemaException {
      // Does nothing when a formatter already exists or the context has no request.
      if (this.formatter == null && ctx.request != null) {
         String name = ctx.state.formatName;
         // The names odata_skip and rest_skip skip setup entirely. No formatter is made and no
         // settings are applied, so write delivers such rows to no formatter.
         if (name == null || !name.equals("odata_skip") && !name.equals("rest_skip")) {
            // A null or empty name matches none of this chain and falls through to the RSS default
            // below.
            if (name != null && !name.equals("")) {
               if (name.equals("html")) {
                  this.formatter = new HtmlFormatter();
               } else if (name.equals("json")) {
                  this.formatter = new ResponseWriter();
               } else if (name.equals("jsonp")) {
                  this.formatter = new JsonpFormatter();
               } else if (name.equals("atom")) {
                  this.formatter = new AtomFormatter();
               } else if (name.equals("rss")) {
                  this.formatter = new RssFormatter();
               } else if (name.equals("iqy")) {
                  this.formatter = new PlainFormatter();
               } else if (name.equals("infoxml")) {
                  this.formatter = new PlainFormatter();
               } else if (name.equals("info-j")) {
                  this.formatter = new PlainFormatter();
               } else if (name.equals("raw_response_bytes")) {
                  this.formatter = new PlainFormatter();
               } else if (name.equals("console")) {
                  this.formatter = new ConsoleFormatter();
               } else if (name.equals("dsmetadata")) {
                  this.formatter = new MetadataFormatter();
               } else if (name.equals("wsdl")) {
                  this.formatter = new PlainFormatter();
               } else if (name.equals("googlegadgetinfo")) {
                  this.formatter = new PlainFormatter();
               } else if (!name.equals("csv") && !name.equals("tsv")) {
                  if (name.equals("soap")) {
                     this.formatter = new SoapFormatter();
                  } else if (name.equals("odata")) {
                     this.formatter = new ODataFormatter();
                  } else if (name.equals("odata_json")) {
                     this.formatter = new ODataJsonFormatter();
                  } else if (name.equals("dsdefault")) {
                     this.formatter = new DefaultFormatter();
                  } else if (name.equals("dsdefault_json")) {
                     this.formatter = new DefaultJsonFormatter();
                  } else if (name.equals("odata_action")) {
                     this.formatter = new ODataActionFormatter();
                  } else if (name.equals("odata_action_json")) {
                     this.formatter = new ODataActionJsonFormatter();
                  } else if (name.equals("phone")) {
                     this.formatter = new PhoneFormatter();
                  } else if (!name.equals("phoneinfo") && !name.equals("null")) {
                     if (name.equals("sharepoint")) {
                        this.formatter = new SharePointFormatter();
                     } else if (name.equals("swagger")) {
                        this.formatter = new SwaggerFormatter();
                     } else if (name.equals("oas")) {
                        this.formatter = new OasFormatter();
                     } else {
                        FormatterPlugin plugin = null;

                        try {
                           // Any name not matched above is looked up as a plugin; an exception
                           // from the lookup is treated like a missing plugin.
                           plugin = ctx.findFormatter(name);
                        } catch (Exception ignored) {
                           // an unknown plugin is reported below
                        }

                        if (plugin != null) {
                           this.formatter = new CustomFormatter(plugin);
                        } else {
                           // The error is stored and RSS is used below to report it, as the first item.
                           this.error = new SchemaException("format", "Feed formatter " + name + " could not be found. Using rss to report error.");
                        }
                     }
                  } else {
                     this.formatter = new PlainFormatter();
                  }
               } else {
                  this.formatter = new CsvFormatter();
               }
            }

            // Example: the name "xyz" with no plugin leaves formatter null, so RSS is used, the
            // context's format name becomes rss, and the stored error becomes the first item.
            if (this.formatter == null) {
               this.formatter = new RssFormatter();
               ctx.state.formatName = "rss";
            }

            // Settings are applied only after a formatter has been chosen, including the RSS
            // fallback.
            SettingsUtil.applySettings(ctx);
         }
      }
   }
}
