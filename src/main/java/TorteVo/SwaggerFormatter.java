package TorteVo;

/**
 * The swagger format: JSON.
 */
public class SwaggerFormatter extends ResponseWriter {
}
