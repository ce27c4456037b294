package TorteVo;

import java.util.Vector;

/**
 * The store an operation works on: the running call's input item, the connection, the query and
 * the streams, and the row it builds and pushes to the call's body.
 */
public class ResultStream implements DataStore {
  final ResponseContext context;

  public ResultStream(ResponseContext context) {
    this.context = context;
  }

  private RowReader input() {
    // While a call runs, the innermost call's input item is read; otherwise the context's inputs
    // are read.
    return context.calls.isEmpty() ? context.getInputs() : context.calls.peek().in;
  }

  @Override
  public Object getObject(String name) {
    // connection and query are reserved names in any case. They are checked before the streams and
    // inputs.
    if (name.equalsIgnoreCase("connection")) {
      return context.connection;
    } else if (name.equalsIgnoreCase("query")) {
      return context.query;
    }
    Object stream = context.getStream(name);
    if (stream != null) {
      return stream;
    }
    Vector values = input().getValues(name, false);
    // A single value is returned as itself, several as a copy of the list, and none as null.
    return values == null || values.isEmpty() ? null : values.size() == 1 ? values.get(0) : new Vector(values);
  }

  /** The call's inputs as request params (text values only). */
  @Override
  public RequestParams getParams() {
    RequestParams params = new RequestParams();
    for (Object name : input().getColumnNames(null, true)) {
      for (Object v : input().getValues((String) name, false)) {
        // Values that are not text, such as streams, are left out of the params.
        if (v instanceof String) {
          params.add((String) name, (String) v);
        }
      }
    }
    return params;
  }

  @Override
  public String getString(String name) {
    return input().getString(name, false);
  }

  @Override
  public void setOutput(String name, Object value) {
    // Outputs go to the innermost running call's row if there is one, else to the context row.
    if (!context.calls.isEmpty()) {
      context.calls.peek().row.set(name, value);
    } else {
      context.getRow().set(name, value);
    }
  }

  @Override
  public void pushRow() throws ProcessingException {
    if (!context.calls.isEmpty()) {
      CallElement.push(context, context.calls.peek());
    } else {
      // The row is cloned before pushing, so later sets do not change the row already pushed.
      context.pushRow(RowReader.cloneOf(context.getRow(), false));
    }
  }
}
