package TorteVo;

/**
 * The jsonp format: JSON, padded when the jsonp input is set.
 */
public class JsonpFormatter extends ResponseWriter {
}
