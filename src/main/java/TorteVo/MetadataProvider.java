package TorteVo;

/**
 * An operation that a script reaches with call op="..." or push op="...".
 */
public interface MetadataProvider {
  /**
   * The op name that scripts use in call and push, e.g. "coreClearMetadataCache".
   */
  String getName();

  void execute(DataStore store) throws ProcessingException;
}
