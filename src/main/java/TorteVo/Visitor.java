package TorteVo;

/**
 * Callback applied to a ResponseContext: the run method of every script element.
 */
public interface Visitor
{
	/**
	 * Visits the given context.
	 */

	public void visit(ResponseContext ctx) throws ProcessingException;
}
