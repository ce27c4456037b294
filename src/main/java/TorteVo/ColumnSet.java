package TorteVo;

/** A set of columns of a result. */
public interface ColumnSet {
}
