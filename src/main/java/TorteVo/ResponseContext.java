package TorteVo;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

/**
 * One run of a script: its items (_input, out, ...), streams, the current rows of calls and enums,
 * its outputs (print, feed) and the handler that takes the rows pushed.
 */
public class ResponseContext {
  /** The state of a run that the formatters read. */
  public static class State {
    public Map operations = new Hashtable();
    public boolean raw;
    public String formatName;
    public Stack scopes = new Stack();
    public String style;
  }

  /** Settings of a run: proxy, SSL and paths, and per-URI feed settings. */
  public static class RunSettings extends Hashtable<Object, Object> {
    public String settingsPath, proxyServer, proxyPort, proxyUser, proxyPassword, proxySsl, proxyAuthScheme, proxyAuto;
    public String connectionString, serialNo, resolvedPath;
    public String[] sslProtocols;
  }

  public final State state = new State();
  public final RunSettings settings = new RunSettings();
  /** The host's HTTP request (a RequestContext), or null in the driver. */
  public Object request;
  public OutputStream feedOutput;
  public String flags = "";
  ConnectionInfo connection;
  Object query;
  String method;
  ScriptSource script;
  ResultSink sink;
  final ResultStream store = new ResultStream(this);
  /**
   * The top of the stack is the innermost call or enum. When it is empty, getRow falls back to
   * _out.
   */
  final Stack<RowReader> rows = new Stack<RowReader>();
  final Stack<CallElement.Frame> calls = new Stack<CallElement.Frame>();
  FeedFormatter formatter;
  private final OutputStream output;
  /**
   * Keys are lower-cased, so item names match in any case.
   */
  private final Map<String, RowReader> items = new HashMap<String, RowReader>();
  private final Map<String, Object> streams = new HashMap<String, Object>();
  private final MetadataStore metadata = new MetadataStore();
  private RowHandler handler;
  private FeedRenderer renderer;

  public ResponseContext(ConnectionSettings host, RequestSource source, OutputStream output, OutputStream feed, TypeResolver resolver, int mode) {
    this.output = output;
    this.feedOutput = feed;
    RequestContext current = RequestHolder.current();
    // With mode 8 the thread's request is not taken. request stays null, and rows then go to the
    // sink.
    if (current != null && mode != 8) {
      request = current;
      state.formatName = current.format;
      // A feed stream passed in wins over the request's output.
      if (feedOutput == null) {
        feedOutput = current.output;
      }
    }
  }

  /** An item by name, any case; made empty on first use. */
  public RowReader getItem(String name) {
    return items.computeIfAbsent(name.toLowerCase(), k -> new RowReader());
  }

  void setItem(String name, RowReader row) {
    items.put(name.toLowerCase(), row);
  }

  public RowReader getInputs() {
    return getItem("_input");
  }

  /** The current row: of the innermost call or enum, else the item _out. */
  public RowReader getRow() {
    return rows.isEmpty() ? getItem("_out") : rows.peek();
  }

  /** The request's attributes (data:httpmethod, ...). */
  public RowReader getAttributes() {
    return getItem("_request");
  }

  /**
   * The values of a reference: item.attr, or attr in the current row, then in _input.
   */
  Vector values(String ref) {
    int dot = ref.indexOf('.');
    // Only an existing item makes "item.attr" a reference. Otherwise, or with a leading dot, the
    // whole text including the dot is looked up as an attribute.
    if (dot > 0 && items.containsKey(ref.substring(0, dot).toLowerCase())) {
      return getItem(ref.substring(0, dot)).getValues(ref.substring(dot + 1), true);
    }
    // The current row is searched only inside a call or enum; _out is never searched here.
    Vector found = rows.isEmpty() ? null : getRow().getValues(ref, true);
    return found != null ? found : getInputs().getValues(ref, true);
  }

  public String getPath() {
    return settings.settingsPath;
  }

  public void addInputStream(String name, Object stream) {
    // Inputs and outputs share one map, so a name used for both keeps only the later stream.
    streams.put(name.toLowerCase(), stream);
  }

  public void addOutputStream(String name, Object stream) {
    streams.put(name.toLowerCase(), stream);
  }

  Object getStream(String name) {
    return streams.get(name.toLowerCase());
  }

  /**
   * Readies the run once the inputs are in: fills the defaults of the script's info inputs and
   * checks the required ones and those with a list of values.
   */
  public void prepare() throws ProcessingException {
    if (script == null) {
      return;
    }
    List<String> missing = new ArrayList<String>();
    for (Map<String, String> input : script.info.inputs) {
      String name = input.get("name"), given = getInputs().getString(name, false);
      // A default fills only a missing input and is written into _input.
      if (given == null && input.get("default") != null) {
        getInputs().set(name, given = input.get("default"));
      }
      // A stream named "stream:" plus the input name also satisfies a required input.
      if (given == null && getStream("stream:" + name) == null && "true".equalsIgnoreCase(input.get("required"))) {
        missing.add(name);
      }
      String allowed = input.get("values");
      // Both sides are wrapped in commas, so only whole entries match. With "xml,json", "JSON"
      // passes and "js" fails; a space after a comma becomes part of the entry.
      if (given != null && allowed != null && !("," + allowed.toLowerCase() + ",").contains("," + given.toLowerCase() + ",")) {
        throw new SchemaException("invalid_input", "The input " + name + " must be one of " + allowed + ".");
      }
    }
    // An invalid value throws at once, while missing inputs are reported together after the loop.
    if (!missing.isEmpty()) {
      throw new SchemaException("missing_input", missing.size() == 1 ? "The input " + missing.get(0) + " is required."
          : "The inputs " + String.join(", ", missing) + " are required.");
    }
  }

  public OutputStream getOutputStream() {
    return output;
  }

  /** The handler of the rows pushed: to the sink in the driver, to a formatter for a request. */
  public RowHandler getHandler() {
    if (handler == null) {
      // The handler is built once. A later change to request or sink does not affect it.
      handler = new FormatDispatcher(request == null ? sink : null);
    }
    return handler;
  }

  /** Hands a row on: through the running renderer, else to the handler. */
  void pushRow(RowReader row) throws ProcessingException {
    // A renderer set by begin takes every row until reset.
    if (renderer != null) {
      renderer.write(this, row);
    } else {
      getHandler().write(this, row);
    }
  }

  public void begin(FeedRenderer renderer) {
    this.renderer = renderer;
  }

  /** Ends the run's output: the formatter writes its end. */
  public void reset() throws SchemaException {
    renderer = null;
    if (formatter != null) {
      FeedFormatter done = formatter;
      // The field is cleared before end runs, so a nested or repeated reset writes the end only
      // once.
      formatter = null;
      done.end(this);
    }
  }

  /** A formatter plugin of the host by format name; this host has none. */
  public FormatterPlugin findFormatter(String name) {
    return null;
  }

  public MetadataStore getStore() {
    return metadata;
  }

  /** The line of the element that runs; the run keeps no record of it. */
  public void setLine(int line) {
  }

  public void enter(Visitor element) {
  }

  public void exit(Visitor element) {
  }

  /** Tells of an element's error; the run keeps no log of them. */
  public void onError(Visitor element, ProcessingException error) {
  }
}
