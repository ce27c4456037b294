package TorteVo;

/**
 * The base of the formatter functions.
 */
public abstract class FunctionBase {
}
