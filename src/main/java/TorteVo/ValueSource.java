/*
 * Declares a type that extends SourceBase and adds no members of its own.
 */
package TorteVo;

public interface ValueSource extends SourceBase {
}
