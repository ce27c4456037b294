/*
 * Adds the column values as BigDecimal and returns the formatted total; the parameters argument is
 * ignored.
 */
package TorteVo;

import java.math.BigDecimal;

/**
 *
 * It calculates the sum of an aggregated column
 */
public class DecimalSumFunction implements AggregateFunction {
    @Override
    public String evaluate(String[] columnValues, String[] parameters) throws ProcessingException {
        BigDecimal sum = BigDecimal.ZERO;

        for (int i = 0; i < columnValues.length; i++) {
            // Each value is parsed with zero as its default, and an empty array returns the
            // formatted zero.
            sum = sum.add(BigDecimalParser.parseBigDecimal(columnValues[i], BigDecimal.ZERO));
        }

        return BigDecimalParser.formatBigDecimal(sum);
    }
}
