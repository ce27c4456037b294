package TorteVo;

/**
 * The base of the reply handlers.
 */
public interface BaseHandler {
}
