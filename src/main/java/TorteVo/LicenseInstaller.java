package TorteVo;

/**
 * The operation coreInstallLicense (SYS_ACTIVATELICENSE, SYS_INSTALLTRIALLICENSE): no licence can
 * be installed, so both are refused before they read an input or call anything.
 */
public class LicenseInstaller implements MetadataProvider {
  @Override
  public String getName() {
    return "coreInstallLicense";
  }

  @Override
  public void execute(DataStore store) throws ProcessingException {
    // This always throws, so no row is pushed.
    throw ErrorUtil.create("No license can be installed: this driver takes no product key and no trial license.");
  }
}
