package TorteVo;

/** The column = value pairs of an INSERT. */
public class ColumnValueList extends NodeList<ColumnAssignment> {
}
