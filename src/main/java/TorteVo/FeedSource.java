package TorteVo;

/**
 * A source of a feed's rows.
 */
public interface FeedSource {
  /**
   * Gives the feed's rows to the context.
   */
  void fetch(ResponseContext ctx, boolean autoStart) throws SchemaException;
}
