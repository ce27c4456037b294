package TorteVo;

/** The kind of statement a query builder works for: SELECT builds $select/$expand, UPDATE only keys and values. */
public enum QueryType {
  SELECT, UPDATE
}
