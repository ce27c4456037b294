package TorteVo;

import java.util.Vector;

/**
 * Responsible for streaming results from an adapter to the provider in JSON format.
 */
public class ResponseWriter extends JsonWriterBase {
    // Set to true if fields in the rss namespace are to be excluded from the output.
    private boolean excludeRss = false;

    // The separator written before each row.
    private String separator = "";
    private Vector columns;

    // The buffer used to accumulate output.
    protected StringBuffer buffer = new StringBuffer();

    /**
     * Writes columns for the current row to the output.
     */
    private void writeColumns(RowReader reader) throws ProcessingException {
        // Tracks whether a separator is needed before the next column.
        boolean first = true;

        // Find the set of field names for the query.
        if (useColumnList) {
            columns = getColumnList();
        } else {
            columns = reader.getColumnNames(null, false);
        }

        // Write out each column.
        for (int i = 0; i < columns.size(); i++) {
            String name = ((String)columns.elementAt(i));

            // Get the field information for the column.
            FeedField info = SettingsUtil.getColumnInfo(name);
            if (info == null) {
                continue;
            }

            // Continue to the next column if the column should be excluded
            if (info.namespace != null && info.namespace.equals("rss") && excludeRss) {
                continue;
            }

            // Skip unwanted columns if a field list is provided.
            if ((fields.size() > 0) && (!fields.containsKey(info.name) && !fields.containsKey("*"))) {
                continue;
            }

            if (first == false) {
                buffer.append(",");
            } else {
                first = false;
            }

            // Write out the value for the column, which may be a scalar or complex value.
            Vector values = null;
            buffer.append("\"" + escapeJson(PlatformUtil.coalesce(mapColumnName(info.name), name)) + "\":");
            values = reader.getValues(name, true);

            if (values == null) {
                buffer.append("null");
            } else if (values.size() == 1) {
                buffer.append("\"" + escapeJson((String)values.elementAt(0)) + "\"");
            } else {
                buffer.append("[");
                for (int v = 0; v < values.size(); v++) {
                    if (v != 0) {
                        buffer.append(",");
                    }

                    buffer.append("\"" + escapeJson((String)values.elementAt(v)) + "\"");
                }

                buffer.append("]");
            }
        }
    }


    /**
         * Called when a row is ready.
         * @param responseContext The current response context.
         * @param reader The row to write to the response.
         */
    @Override
    public void writeRow(ResponseContext responseContext, RowReader reader) throws ProcessingException {
        // Open the JSON object for the row.
        buffer.append(separator + "{");

        // Write each column to the output.
        writeColumns(reader);   
        buffer.append("}");
        separator = ",\n";

        flushOutput(responseContext);
    }

    /**
     * Flushes the contents of the buffer to the client.
     */
    protected void flushOutput(ResponseContext cx) throws ProcessingException {
        try {
            byte[] data = ByteEncoder.getBytes(buffer.toString());

            // Write the result to the response and flush.
            if (cx.feedOutput != null) {
                cx.feedOutput.write(data);
                cx.feedOutput.flush();
            }

            // Reset the buffer for the next set of rows.
            buffer.setLength(0);
        } catch (Exception e) {
            throw new ProcessingException("rsb:json_response",
                    "Unable to write JSON to the response. " +
                    "The write failed because of the following error: " +
                    ExceptionFormatter.format(e));
        }
    }

    protected String escapeJson(String value) {
        if ((value == null) || (value.length() <= 0)) {
            return "";
        }
        
        char prev = '\u0000';
        char ch = '\u0000';
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            prev = ch;
            ch = value.charAt(i);

            /**
             * Escape characters that cannot be literals within a JSON-serialized
             * string.
             */
            switch (ch) {
            case '\\': 
            case '\"': 
                buff.append('\\').append(ch); 
                break;
            case '/':
                // Escape '</'.
                if (prev == '<') {
                    buff.append('\\');
                }

            buff.append(ch);
            break;
            case '\b': 
                buff.append("\\b"); 
                break;
            case '\t': 
                buff.append("\\t"); 
                break;
            case '\n': 
                buff.append("\\n"); 
                break;
            case '\f': 
                buff.append("\\f"); 
                break;
            case '\r': 
                buff.append("\\r"); 
                break;

            default:
                if (((ch) >= ' ' && (ch) < 0x0080) ||
                        ((ch) >= 0x00A0 && (ch) < 0x2000) ||
                        ((ch) >= 0x2100)) {
                    buff.append(ch);
                } else {
                    String u = "000" + Hex.encode(ByteEncoder.charBytes(ch, 4));
                    buff.append("\\u" + u.substring(u.length() - 4));                    
                }
            }
        }

        return buff.toString();
    }

    /**
     * Called before the rows are written.  Writes the start of the JSON document.
     * @param cx The current response context.
     * @throws ProcessingException Raised on processing errors.
     */
    @Override
    public void writeHeader(ResponseContext cx) throws ProcessingException {
        boolean padd = PlatformUtil.parseBoolean(cx.getInputs().getString("jsonp", false), false);

        if (padd) {
            super.writeHeader(cx);
        }
        // Build the initial structure of the JSON document.
        else {
            super.writeHeader(cx);
            if (SettingsUtil.containsFlag("ex_non_rss", cx.flags)) {
                excludeRss = true;
            }

            String fileName = "rssbus.json";
            String title = cx.getInputs().getString("rss:title", false);
            if (title != null) {
                fileName = title + ".json";
            }

            if (cx.getItem("_httpheaders") != null) {
                cx.getItem("_httpheaders").set("Content-Disposition", "attachment; filename=" + fileName);
            }

            String keyname = cx.getInputs().getString("odata:jsonarrayname", false);
            if (PlatformUtil.isEmpty(keyname)) {
                keyname = "items";
            }

            if (SettingsUtil.containsFlag("addparen", cx.flags)) {
                buffer.append("({\"" + escapeJson(keyname) + "\":[");
            } else {
                buffer.append("{\"" + escapeJson(keyname) + "\":[");
            }
        }
    }
	

}
