/*
 * An option that takes a value and parses it as a float, starting at 0.
 */
package obvirel.cmdline;

public class FloatArgument extends Argument
{
   private float value;

   protected FloatArgument(String name)
   {
      super(name, true);
      argValue = "0";
   }

   public float getValue()
   {
      return value;
   }

   @Override
   void setArgValue(String argValue)
      throws InvalidValueException
   {
      try
      {
         // The raw text is stored before parsing, so a rejected value still remains in argValue.
         super.setArgValue(argValue);
         value = Float.parseFloat(argValue);
      }
      catch (Exception e)
      {
         throw new InvalidValueException(argValue, name);
      }
   }
}
