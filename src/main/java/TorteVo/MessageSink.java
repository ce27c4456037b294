/*
 * Receives output as leveled text, prefixed text, or name-value pairs.
 */
package TorteVo;

public interface MessageSink {
	void emit(int level, String text);

	void emitWithLevel(String prefix, String text, int level);

	void emitPair(String name, String value);
}
