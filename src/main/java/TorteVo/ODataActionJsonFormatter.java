package TorteVo;

/**
 * The odata_action_json format: JSON.
 */
public class ODataActionJsonFormatter extends ResponseWriter {
}
