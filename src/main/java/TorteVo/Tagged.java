/*
 * Declares no members, so implementing it adds no methods.
 */
package TorteVo;

public interface Tagged {
}
