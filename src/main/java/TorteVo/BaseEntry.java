package TorteVo;

/**
 * Base of value entries that can be cloned.
 */
public class BaseEntry implements Cloneable {
}
