/*
 * Checked error raised when an option needing a value has none.
 */
package obvirel.cmdline;

public class MissingArgumentValueException extends Exception
{
   public MissingArgumentValueException(String argumentName)
   {
      super("Missing value for argument " + argumentName + ".");
   }
}
