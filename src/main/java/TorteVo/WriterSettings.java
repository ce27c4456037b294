package TorteVo;

/** How a writer makes its tables: copyStructure makes a staging table like its target rather than from the columns. */
public class WriterSettings {
  public boolean copyStructure;
}
