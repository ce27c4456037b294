package TorteVo;

/** Writes SQL for a database with the quoting of its QuoteSettings. */
public class QuotingSqlBuilder implements SqlBuilder {
  public final String url;
  public final QuoteSettings quotes;

  /**
   * Both values are kept as given; the fields are final.
   */
  public QuotingSqlBuilder(String url, QuoteSettings quotes) {
    this.url = url;
    this.quotes = quotes;
  }
}
