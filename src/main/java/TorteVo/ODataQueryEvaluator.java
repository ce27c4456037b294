package TorteVo;

/** The evaluator of the OData profiles, with the functions each OData version can run on the server. */
public class ODataQueryEvaluator extends QueryEvaluatorBase {
  /**
   * The two lists differ only in the substring test: substringof here, contains in V4.
   */
  public static final String[] ODATA_FUNCTIONS = {"substringof", "startswith", "endswith", "length", "indexof", "tolower", "toupper", "trim",
      "year", "month", "day", "hour", "minute", "second", "round", "floor", "ceiling"};
  public static final String[] ODATAV4_FUNCTIONS = {"contains", "startswith", "endswith", "length", "indexof", "tolower", "toupper", "trim",
      "year", "month", "day", "hour", "minute", "second", "round", "floor", "ceiling"};
}
