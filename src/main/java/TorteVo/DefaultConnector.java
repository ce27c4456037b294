package TorteVo;

/**
 * The host's connector over its query processor.
 */
public class DefaultConnector implements Connector {
  final QueryProcessor processor;

  public DefaultConnector(Object parent, QueryProcessor processor) {
    // The parent is not kept; only the processor is held.
    this.processor = processor;
  }
}
