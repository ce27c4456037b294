package TorteVo;

/** What a provider's metadata is read with. */
public class ProviderFeatures {
  public final DriverBase provider;

  /**
   * provider is public, final and fixed at construction.
   */
  public ProviderFeatures(DriverBase provider, boolean cached, boolean views) {
    this.provider = provider;
  }
}
