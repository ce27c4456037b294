/*
 * A RowRange plus an owner tree, empty left and right row sets, and level zero.
 */
package TorteVo;

class TreeNode extends RowRange {
	public RangeTree owner = null;

	public RowSet left = new RowSet();
	public RowSet right = new RowSet();

	public int level = 0;

	public TreeNode(int begin, int end, RowSet rows) {
		super(begin, end, rows);
	}
}
