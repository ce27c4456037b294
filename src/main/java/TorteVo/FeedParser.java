package TorteVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a CSV feed line by line (a header line, then a line per row) and gives each row as an
 * operation's row: to the running call's body, else to the run's rows.
 */
public class FeedParser {
  private final ResultStream store;
  private List<String> header;
  private String errorCode;
  private String errorMessage;

  public FeedParser(ResponseContext ctx) {
    store = ctx.store;
  }

  public void parseLine(String line) throws ProcessingException {
    // Empty lines are skipped, and after the first error every further line is ignored.
    if (line.isEmpty() || errorCode != null) {
      return;
    }
    List<String> values = new ArrayList<String>();
    StringBuilder v = new StringBuilder();
    boolean quoted = false;
    // Each line is parsed alone, so a quoted value cannot span lines.
    for (int i = 0; i < line.length(); i++) {
      char c = line.charAt(i);
      // Inside quotes a doubled quote gives one quote, e.g. "a""b" gives a"b.
      if (c == '"' && quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
        v.append(c);
        i++;
      } else if (c == '"') {
        // Quotes are not kept; one in the middle of a value starts or ends quoting there.
        quoted = !quoted;
      } else if (c == ',' && !quoted) {
        values.add(v.toString());
        v.setLength(0);
      } else {
        v.append(c);
      }
    }
    // The last value is always added, so "a," gives two values, the second empty.
    values.add(v.toString());
    if (header == null) {
      // The first non-empty line is the header, and its values name the columns.
      header = values;
    } else if (values.size() != header.size()) {
      // A length mismatch is recorded rather than thrown; callers read getErrorCode().
      errorCode = "feed_parse";
      errorMessage = "A row has " + values.size() + " values for " + header.size() + " columns.";
    } else {
      for (int i = 0; i < values.size(); i++) {
        store.setOutput(header.get(i), values.get(i));
      }
      // The row is pushed only after every column is set.
      store.pushRow();
    }
  }

  public String getErrorCode() {
    return errorCode;
  }

  public String getErrorMessage() {
    return errorMessage;
  }
}
