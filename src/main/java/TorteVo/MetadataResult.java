package TorteVo;

/** What a provider's database can do: the statements it takes and whether it is a file. */
public class MetadataResult {
  public String[] statementTypes;
  public String[] pathProperties;
  public boolean pathBased;
  public boolean syncEnabled;
  public boolean featureEnabled;
}
