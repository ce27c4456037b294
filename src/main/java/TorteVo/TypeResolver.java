/*
 * Resolves a string to a value and a class name to a Class.
 */
package TorteVo;

public interface TypeResolver
{
	public abstract Object resolveValue(String value) throws ProcessingException;

	public abstract Class loadClass(String className) throws ProcessingException;
}
