package TorteVo;

/// Reading wrapper that delegates all operations to a ReaderCore.
public final class ReaderWrapper implements RecordReader {
  /// Creates a reader for the given collection.
  /// 
  /// @param url Url for the collection.
  public ReaderWrapper(final String url) {
    // Every operation on this wrapper is passed on to this single core, and the wrapper keeps no
    // state of its own.
    core = new ReaderCore(url);
  }

  /// Creates a reader for the given collection with options.
  /// 
  /// @param url Url for the collection.
  /// @param options Reader options.
  public ReaderWrapper(final String url, final ReaderOptions options) {
    core = new ReaderCore(url, options);
  }

  // Properties
  public boolean isOpen() {
    return core.isOpen();
  }

  // Methods
  /// Read next record.
  public Token readNext() throws Exception {
    return core.readNext();
  }

  /// Read batch of records.
  /// 
  /// @param count Number of records to read.
  public Token[] readBatch(final int count) throws Exception {
    // The count is handed to the core unchanged, and any limit on it is the core's rule.
    return core.readBatch(count);
  }

  /// Read previous record.
  public Token readPrevious() throws Exception {
    return core.readPrevious();
  }

  /// Read first record.
  public Token readFirst() throws Exception {
    return core.readFirst();
  }

  /**
   * The error is built by the core and returned, not thrown.
   */
  public Exception createError(final String message) throws Exception {
    return core.createError(message);
  }

  /// Set the Filter value.
  /// 
  /// @param filter Valid filter value.
  public void setFilter(final String filter) throws Exception {
    core.setFilter(filter);
  }

  /// Set the SortOrder value.
  /// 
  /// @param sortOrder Valid sort order.
  public void setSortOrder(final String sortOrder) throws Exception {
    core.setSortOrder(sortOrder);
  }

  /// Get record count.
  public int getCount() throws Exception {
    return core.getCount();
  }

  /// Get collection size.
  public int getSize() throws Exception {
    return core.getSize();
  }

  public void setLimit(final int limit) {
    // The limit is stored on the core and is not checked here.
    core.setLimit(limit);
  }

  public Token readCurrent() {
    return core.readCurrent();
  }

  /// Collection name.
  public String getName() {
    return core.getName();
  }

  /// Collection label.
  public String getLabel() {
    return core.getLabel();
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
