/*
 * Base for value formatters. formatAll accepts exactly one value and passes it with the args to
 * the subclass's format. Any failure, including its own count checks, is rethrown as a
 * ProcessingException that names the concrete class.
 */
package TorteVo;

public abstract class AbstractFormatter {
	public abstract String format(String value, String[] args) throws ProcessingException;

	public String formatAll(String[] values, String[] args) throws ProcessingException {
		try {
			if (values.length > 1) {
				throw new ProcessingException(PlatformUtil.getClassName(this),
						"This formatter accepts only single valued attributes.");
			} else if (values.length < 1) {
				throw new ProcessingException(PlatformUtil.getClassName(this),
						"Attribute value is required.");
			} else {
				return this.format(values[0], args);
			}
		} catch (Exception e) {
			throw new ProcessingException(PlatformUtil.getClassName(this),
					PlatformUtil.toText(e));
		}
	}
}
