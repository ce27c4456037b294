package TorteVo;

/**
 * Callback applied to a ResponseContext; it may throw SchemaException.
 */
public interface Visitor
{
	/**
	 * Visits the given context.
	 */

	public void visit(ResponseContext cargo) throws ProcessingException;
}
