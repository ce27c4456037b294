package TorteVo;

/** Which table names stay the correlation name even when aliased. */
public final class NamePolicy {
  /** Only the placeholder table of TableRef.of(alias) gives way to its alias. */
  public static boolean keepsName(String name) {
    // Any other name keeps the correlation name, and so does null.
    return !"____".equals(name);
  }
}
