package TorteVo;

/**
 * The console format: plain text.
 */
public class ConsoleFormatter extends PlainFormatter {
}
