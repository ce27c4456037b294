package TorteVo;

/** The "info" of a swagger document. */
public class ApiInfo {
  /**
   * The info's version text, which is null when the document gives none.
   */
  private final String version;

  ApiInfo(String version) {
    this.version = version;
  }

  public String getVersion() {
    return version;
  }
}
