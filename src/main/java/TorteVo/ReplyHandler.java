/*
 * Callback for reply events: status codes, events, data chunks flagged as last, failures, warnings
 * and completion.
 */
package TorteVo;

public interface ReplyHandler extends BaseHandler
{
	public void onCode(int code, String description);

	public void onEvent(String sender, int source, String description);

	public void onData(byte[] data, boolean last);

	public void onFailure(int code, String description);

	public void onWarning(int code, String description);

	public void onComplete();
}
