/*
 * A visitor that also accepts a response context and may fail with ProcessingException.
 */
package TorteVo;

interface SqlVisitor extends NodeVisitor {
	void accept(ResponseContext context) throws ProcessingException;
}
