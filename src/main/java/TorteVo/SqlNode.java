/*
 * A parsed SQL node exposing its query info and accepting a response context.
 */
package TorteVo;

public interface SqlNode {
	QueryInfo getQueryInfo();

	void accept(ResponseContext responseContext) throws ProcessingException;
}
