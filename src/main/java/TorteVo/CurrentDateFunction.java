package TorteVo;

/**
 * Formats the current date.
 */
public class CurrentDateFunction extends FunctionBase implements StringFunction {

   // Uses the "G" format when no format argument is given.
   @Override
   public String evaluate(String[] args) throws SchemaException {
      // Accepts zero or one argument; null or empty args use the "G" format.
      if (args != null && args.length > 1) {
         throw ErrorFactory.create("current_date", "You must set one parameter.", new Object[0]);
      } else {
         return DateProvider.getInstance().format(args != null && args.length > 0 ? args[0] : "G");
      }
   }

}
