package TorteVo;

/// Reading wrapper that delegates all operations to a ReaderCore.
public final class ReaderWrapper implements TokenReader {
  /// Creates a reader for the given SQL text.
  /// 
  /// @param sql The SQL text.
  public ReaderWrapper(final String sql) {
    // Every operation on this wrapper is passed on to this single core, and the wrapper keeps no
    // state of its own.
    core = new ReaderCore(sql);
  }

  /// Creates a reader for the given SQL text with options.
  /// 
  /// @param sql The SQL text.
  /// @param options Reader options.
  public ReaderWrapper(final String sql, final ReaderOptions options) {
    core = new ReaderCore(sql, options);
  }

  // Properties
  public boolean isOpen() {
    return core.isOpen();
  }

  // Methods
  /// The next token, not taken.
  public Token peek() throws Exception {
    return core.peek();
  }

  /// Takes the next tokens.
  /// 
  /// @param count Number of tokens to take.
  public Token[] readBatch(final int count) throws Exception {
    // The count is handed to the core unchanged, and any limit on it is the core's rule.
    return core.readBatch(count);
  }

  /// Takes the next token.
  public Token next() throws Exception {
    return core.next();
  }

  /// Goes back to the first token.
  public Token readFirst() throws Exception {
    return core.readFirst();
  }

  /**
   * The error is built by the core and returned, not thrown.
   */
  public Exception createError(final String message) throws Exception {
    return core.createError(message);
  }

  /// Starts over on another SQL text.
  /// 
  /// @param sql The SQL text.
  public void setText(final String sql) throws Exception {
    core.setText(sql);
  }

  /// Takes the next token, which must be the given one.
  /// 
  /// @param expected The expected keyword or symbol.
  public void expect(final String expected) throws Exception {
    core.expect(expected);
  }

  /// The number of tokens taken.
  public int getPosition() throws Exception {
    return core.getPosition();
  }

  /// The number of tokens of the text.
  public int getTokenCount() throws Exception {
    return core.getTokenCount();
  }

  public void setLimit(final int limit) {
    // The limit is stored on the core and is not checked here.
    core.setLimit(limit);
  }

  public Token readCurrent() {
    return core.readCurrent();
  }

  /// The SQL text.
  public String getText() {
    return core.getText();
  }

  /// The text of the next token.
  public String peekText() {
    return core.peekText();
  }

  public void close() throws Exception {
    // Closing releases the core, and this wrapper has no way to reopen it.
    core.close();
  }

  /// Formats a Value as SQL text using the specified options.
  public static String formatValue(final Value fv, final FormatOptions opts) {
    // This static helper does not touch any instance, so it works without an open reader.
    return ReaderCore.formatValue(fv, opts);
  }

  // Fields
  private final ReaderCore core;
}
