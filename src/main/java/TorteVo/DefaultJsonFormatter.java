package TorteVo;

/**
 * The dsdefault_json format: JSON.
 */
public class DefaultJsonFormatter extends ResponseWriter {
}
