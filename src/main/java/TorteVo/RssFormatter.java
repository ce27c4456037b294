package TorteVo;

/**
 * The rss format: an RSS 2.0 channel with an item per row.
 */
public class RssFormatter extends XmlFormatter {
  public RssFormatter() {
    // Each row is written as an item element inside the channel.
    super("<rss version=\"2.0\"><channel>", "item", "</channel></rss>");
  }
}
