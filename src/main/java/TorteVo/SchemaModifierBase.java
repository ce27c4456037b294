package TorteVo;

/** A column changer that runs its statements through a provider's dialect and logs them. */
public abstract class SchemaModifierBase extends SchemaModifier {
  protected final Dialect dialect;
  protected final ConnectionLog logContext;

  public SchemaModifierBase(Dialect dialect, ConnectionManager connections, int level) {
    this.dialect = dialect;
    // Only a DriverBase dialect supplies a log; with any other dialect this stays null.
    this.logContext = dialect instanceof DriverBase ? ((DriverBase) dialect).getLog() : null;
  }

  protected void log(ConnectionLog log, int level, String pattern, Object[] args) {
    // Without a log, nothing is formatted or written.
    if (log != null) {
      log.log(level, "SCHEMA", Settings.format(pattern, args));
    }
  }
}
