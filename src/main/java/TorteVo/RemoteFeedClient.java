/*
 * Fetches a feed over a URL connection and passes each response line to a FeedParser built on the
 * response context. Request inputs are sent as an encoded body only when the settings stored under
 * the feed URI's key name POST or PUT. Any failure becomes a SchemaException with code
 * rsb:remote_feed_call, unless the parser reports its own code.
 */
package TorteVo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class RemoteFeedClient implements FeedSource {

   private String suffix = "";
   private FeedParser parser = null;
   private String baseUrl = "";
   private URLConnection connection = null;

   public RemoteFeedClient(String baseUrl) {
      this.baseUrl = baseUrl;
   }

   private void writeRequestBody(RowReader values) throws Exception {
      // Output must be enabled and the body written before getInputStream is called, since reading
      // the response ends the request.
      connection.setDoOutput(true);
      OutputStreamWriter osw = new OutputStreamWriter(connection.getOutputStream());
      osw.write(SettingsUtil.encodeParameters(values));
      osw.close();
   }

   @Override
   public void fetch(ResponseContext ctx, boolean autoStart) throws SchemaException {
      String feedUri = baseUrl + suffix;
      try {
         FeedHttpSettings httpSettings = (FeedHttpSettings) ctx.settings.get(SettingsUtil.toKey(feedUri));
         connection = new URL(feedUri).openConnection();
         parser = new FeedParser(ctx);
         RowReader values = ctx.getInputs();
         // Without settings, or with another method, no body is sent and the connection's default
         // method is used.
         if (httpSettings != null && httpSettings.method != null && ("POST".equals(httpSettings.method) || "PUT".equals(httpSettings.method))) {
            ((HttpURLConnection) connection).setRequestMethod(httpSettings.method);
            writeRequestBody(values);
         }

         // Lines are decoded as UTF-8 and parsed in order; a parser error is checked only after
         // the whole response has been read.
         try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
            String line = "";
            while ((line = reader.readLine()) != null) {
               parser.parseLine(line);
            }
         }

         if (parser.getErrorCode() != null) {
            throw new SchemaException(parser.getErrorCode(), parser.getErrorMessage());
         }
      } catch (SchemaException e) {
         // the parser's own error keeps its code
         throw e;
      } catch (ExceptionFormatter e) {
         throw new SchemaException("rsb:remote_feed_call", "Failed to get the feed '" + feedUri + "' because of the following error. " + e.getMessage());
      } catch (Exception e) {
         throw new SchemaException("rsb:remote_feed_call", "Failed to get the feed '" + feedUri + "' because of the following error. " + e.getMessage());
      }
   }

}
