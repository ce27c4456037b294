package TorteVo;

/**
 * The odata_json format: JSON.
 */
public class ODataJsonFormatter extends ResponseWriter {
}
