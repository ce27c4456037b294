/*
 * Upper-cases the first letter at the start of the text and after each space, period, double
 * quote, carriage return or line feed; blank input gives an empty string.
 */
package TorteVo;

public class TitleCaser extends AbstractFormatter {
   @Override
   public String format(String input, String[] params) throws SchemaException {
      if (Settings.isBlank(input)) {
         return "";
      } else {
         StringBuffer buffer = new StringBuffer();
         char[] chars = input.toCharArray();
         boolean upper = true;

         for(int i = 0; i < chars.length; ++i) {
            char ch = chars[i];
            // Example: "hello world.foo" becomes "Hello World.Foo", and "3rd" becomes "3Rd"
            // because a digit does not clear the flag.
            if (upper && Character.isLetter(ch)) {
               buffer.append(Character.toUpperCase(ch));
               upper = false;
            } else {
               buffer.append(ch);
            }

            if (ch == ' ' || ch == '.' || ch == '"' || ch == '\r' || ch == '\n') {
               upper = true;
            }
         }

         return buffer.toString();
      }
   }
}
