package TorteVo;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Rounds toward positive infinity, so 1.2 becomes 2 and -1.2 becomes -1. A blank value is treated
 * as zero; text that is not a number is an error.
 */
public class StringCeilingFormatter extends AbstractFormatter {
	@Override
	public String format(String value, String[] args) throws ProcessingException {
		BigDecimal number = BigDecimalParser.parseBigDecimal(value, BigDecimal.ZERO);
		BigDecimal rounded = number.setScale(0, RoundingMode.CEILING);
		return BigDecimalParser.formatBigDecimal(rounded);
	}
}
