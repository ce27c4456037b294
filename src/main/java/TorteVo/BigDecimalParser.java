/*
 * Turns text into a BigDecimal and back. Parsing tries a plain decimal literal first, then the
 * default locale's NumberFormat; formatting goes through PlatformUtil.toPlainString.
 */
package TorteVo;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParsePosition;

class BigDecimalParser {
   public static BigDecimal parseBigDecimal(String raw, BigDecimal currentValue) throws SchemaException {
      BigDecimal result = currentValue;
      // Blank input returns the caller's current value unchanged rather than failing.
      if (Settings.isBlank(raw)) {
         return currentValue;
      } else {
         try {
            result = new BigDecimal(raw);
         } catch (Exception e) {
            // fall back to the locale's number format
            try {
               // Example: with a locale that groups by commas, "1,234.5" fails the BigDecimal
               // constructor but parses here as 1234.5.
               NumberFormat numberFormat = NumberFormat.getInstance();
               ParsePosition position = new ParsePosition(0);
               Number number = numberFormat.parse(raw, position);
               // Text after the number (junk, a second decimal point) is an error, not cut off.
               if (position.getIndex() < raw.trim().length()) {
                  throw new NumberFormatException(raw);
               }
               result = new BigDecimal(number.toString());
            } catch (Exception parseError) {
               // The trailing-text check and any other failure in the fallback both end here, as
               // one ValueParseException naming the raw text.
               throw new ValueParseException("Error parsing BigDecimal value [" + raw + "].");
            }
         }

         return result;
      }
   }

   public static String formatBigDecimal(BigDecimal value) {
      return PlatformUtil.toPlainString(value);
   }
}
