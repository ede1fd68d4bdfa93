/*
 * An option that takes a value and parses it as an int, starting at 0.
 */
package obvirel.cmdline;

public class IntegerArgument extends Argument
{
   private int value = 0;

   protected IntegerArgument(String name)
   {
      super(name, true);
   }

   public int getValue()
   {
      return value;
   }

   @Override
   void setArgValue(String argValue)
      throws InvalidValueException
   {
      try
      {
         super.setArgValue(argValue);
         // Text such as "3.5" or a number beyond int range fails here and is rethrown as
         // InvalidValueException.
         value = Integer.parseInt(argValue);
      }
      catch (Exception e)
      {
         throw new InvalidValueException(argValue, name);
      }
   }
}
