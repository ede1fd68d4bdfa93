/*
 * An option whose value is its raw text, empty until it is set.
 */
package obvirel.cmdline;

public class StringArgument extends Argument
{
   protected StringArgument(String name)
   {
      super(name, true);
      argValue = "";
   }

   public String getValue()
   {
      return getArgValue();
   }
}
