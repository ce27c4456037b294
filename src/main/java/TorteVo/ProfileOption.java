package TorteVo;

/** The options a schema profile sets. */
public enum ProfileOption {
  /**
   * The keys of ProfileSettings; each option's value is held as an Object.
   */
  QueryFullMetadata, QueryEvaluation, SQLCapabilityCriteria, ServerSideFunctions, PseudoFunctions, ReplicationSupportDeleted,
  MetadataConfig, PseudoColumns, PagingMode
}
