package TorteVo;

/**
 * What an operation sees of the script that calls it: its inputs and items, and the rows it gives
 * back.
 */
public interface DataStore {
  /** An item or input by name, case-insensitive: "connection", "query", "stream:<name>", an input. */
  Object getObject(String name);

  /** An input value as text, or null. */
  String getString(String name);

  /** Sets a column of the row being built. */
  void setOutput(String name, Object value);

  /** Hands the row being built to the script, which runs the call's body for it. */
  void pushRow() throws ProcessingException;

  /** The request params of the call: its inputs as request options. */
  default RequestParams getParams() {
    // The default is a new, empty set on each call, which holds none of the call's inputs.
    return new RequestParams();
  }
}
