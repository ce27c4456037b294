package TorteVo;

/**
 * A column or index entry of the host's type slots.
 */
public class DataItem {
}
