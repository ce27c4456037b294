/*
 * The two frame kinds a window specification can name: ROWS or RANGE.
 */
package TorteVo;

public enum WindowFrameType {
	ROWS,
	RANGE
}
