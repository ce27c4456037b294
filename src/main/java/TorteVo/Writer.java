package TorteVo;

/** The base of the value writers. */
public interface Writer {
}
