/*
 * A marker interface that adds nothing to StatusListener.
 */
package TorteVo;

public interface ValueSource2 extends StatusListener {
}
