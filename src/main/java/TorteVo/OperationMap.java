package TorteVo;

import java.util.Hashtable;

/** The operations of one swagger path, by method. */
public class OperationMap {
  /**
   * Keys are method names; Hashtable rejects both null keys and null values.
   */
  private final Hashtable<String, OperationInfo> operations = new Hashtable<>();

  public Hashtable<String, OperationInfo> getOperations() {
    return operations;
  }
}
