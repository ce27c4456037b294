package TorteVo;

/** How JsonBuilder writes a value: as JSON text taken as it is, a string, a number or a boolean. */
public class ValueKind {
  public static final int NESTED = 0;
  public static final int SCALAR = 1;
  public static final int NUMBER = 2;
  public static final int BOOLEAN = 3;
}
