package TorteVo;

/** Paging of the REST profile: $top and $skip. */
public class RestPagingMode extends PagingMode {
  @Override
  public String getQuery(int size, int offset) {
    // Example: size 50, offset 100 gives "$top=50&$skip=100", with no leading ampersand.
    return "$top=" + size + "&$skip=" + offset;
  }
}
