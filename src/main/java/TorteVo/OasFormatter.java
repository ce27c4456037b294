package TorteVo;

/**
 * The oas format: JSON.
 */
public class OasFormatter extends ResponseWriter {
}
