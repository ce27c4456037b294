/*
 * Hands each row written to the feed to the plugin, and keeps FeedFormatter's begin and end as
 * they are.
 */
package TorteVo;

/**
 * A host's formatter plugin.
 */
public class CustomFormatter extends FeedFormatter {
  private final FormatterPlugin plugin;

  public CustomFormatter(FormatterPlugin plugin) {
    this.plugin = plugin;
  }

  @Override
  public void write(ResponseContext ctx, RowReader row) throws SchemaException {
    plugin.write(ctx, row);
  }
}
