package TorteVo;

/** The options every profile starts from: rows evaluated locally, no pseudo columns, plain paging. */
public class CommonProfileSettings {
  public static void apply(ProfileSettings settings) {
    settings.set(ProfileOption.QueryEvaluation, QueryEvaluatorBase.class);
    // An empty array, not null: no pseudo columns are defined.
    settings.set(ProfileOption.PseudoColumns, new String[0]);
    settings.set(ProfileOption.PagingMode, PagingMode.LIMIT_OFFSET);
  }
}
