package TorteVo;

import java.math.BigDecimal;

/**
 * This is a function to increase a give number.
 * This function will add the increment value to the 
 * current value passed as first argument, if second
 * argument is given it will consider it as the increment
 * value otherwise it will increase the passed number by 1.
 *
 * If current value not provided it will take it 
 * as zero for calculating the increment.
 *
 */
public class IncrementFunction extends FunctionBase 
	implements ScalarFunction {

	@Override
	public String evaluate(String value, String[] functionArgs)
			throws ProcessingException {
		// A blank value counts as zero and a blank increment argument as 1; text that is not a
		// number throws ValueParseException, e.g. ("", ["x"]).
		BigDecimal currValue = BigDecimalParser.parseBigDecimal(value, BigDecimal.ZERO); 
		BigDecimal incrValue = BigDecimal.ONE;

		if (functionArgs != null && functionArgs.length > 0) {
			incrValue = BigDecimalParser.parseBigDecimal(functionArgs[0], incrValue);
		}
		
		return BigDecimalParser.formatBigDecimal(currValue.add(incrValue));
	}
	
}
