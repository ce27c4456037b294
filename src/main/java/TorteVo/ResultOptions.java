package TorteVo;

/** How a result is made of a statement's rows. */
public class ResultOptions {
}
