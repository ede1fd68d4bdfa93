/*
 * Checked error for a dashed token that matches no registered option.
 */
package obvirel.cmdline;

public class UnknownArgumentException extends Exception
{
   public UnknownArgumentException(String argumentName)
   {
      super("Unknown argument " + argumentName + ".");
   }
}
