/*
 * Callbacks that a reader invokes while it parses a response: messages, column metadata, the begin
 * and end of named elements with depth and ordinal, and text or binary values.
 */
package TorteVo;

public interface DataCallbacks
{
	public abstract void onMessage(int type, String body);

	public abstract void onColumn(int column, String name, int tableIndex, String caption,
			String id, String dataType, String tableRef, boolean readOnly, byte[] size, String blob, int scale);

	public abstract void onBegin(String method, int depth, int ord, String lastName);

	public abstract void onEnd(String method, int depth, int ord, String lastName);

	public abstract void onValue(String lastName, int lastDepth, String location);

	/**
	 * Arrays are passed by reference, so an implementation can set the flag in
	 * binaryObjectLengthRetrievedRef and the caller sees the change.
	 */
	public abstract void onBinary(String lastName, int lastDepth, byte[] value, String method, String binarySize,
			String binaryOffset, boolean[] binaryObjectLengthRetrievedRef);

	public abstract void onBinaryEnd(String lastName, int lastDepth, byte[] value, String method, String binarySize,
			String binaryOffset, boolean[] binaryObjectLengthRetrievedRef);

	public abstract void onValueEnd(String name, int depth, String value);
}
