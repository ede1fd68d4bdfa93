/*
 * A flag option that takes no value; its value is whether it appeared.
 */
package obvirel.cmdline;

public class BooleanArgument extends Argument
{
   protected BooleanArgument(String name)
   {
      super(name, false);
   }

   public boolean getValue()
   {
      return isSet;
   }
}
