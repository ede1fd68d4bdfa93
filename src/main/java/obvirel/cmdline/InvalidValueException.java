/*
 * Checked error for option text that cannot be parsed, naming the value and option.
 */
package obvirel.cmdline;

public class InvalidValueException extends Exception
{
   public InvalidValueException(String value, String argumentName)
   {
      super("Invalid value '" + value + "' for argument -" + argumentName + ".");
   }
}
