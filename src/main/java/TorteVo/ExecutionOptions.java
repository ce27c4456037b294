package TorteVo;

/** How a provider runs a statement. */
public class ExecutionOptions {
}
