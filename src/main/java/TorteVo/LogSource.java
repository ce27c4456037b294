package TorteVo;

/** Where a log message comes from: its module, and the name and label it is shown with. */
public final class LogSource {
  public static final LogSource INSERT = new LogSource("INSERT", null, null);

  private final String module;
  private final String name;
  private final String label;

  private LogSource(String module, String name, String label) {
    this.module = module;
    this.name = name;
    this.label = label;
  }

  public LogSource withName(String name) {
    return new LogSource(module, name, label);
  }

  public LogSource withLabel(String label) {
    return new LogSource(module, name, label);
  }

  public String getModule() {
    return module;
  }

  @Override
  public String toString() {
    // Name "t1" and label "x" give "[t1]x ". The text always ends with a space, so INSERT alone
    // gives " ".
    return (name == null ? "" : "[" + name + "]") + (label == null ? "" : label) + " ";
  }
}
