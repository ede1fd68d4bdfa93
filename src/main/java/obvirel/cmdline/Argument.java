/*
 * Holds the shared state of one named command-line option: its raw value text, whether a value
 * must follow it, and whether it appeared; subclasses override setArgValue to parse the text.
 */
package obvirel.cmdline;

public abstract class Argument
{
   String argValue;
   boolean valueRequired = false;
   boolean isSet = false;
   String name;

   protected Argument(String name, boolean valueRequired)
   {
      // Rejecting null means every option has a name to use as a map key and in error messages.
      if (name == null)
         throw new IllegalArgumentException("Argument name cannot be null.");

      this.name = name;
      this.valueRequired = valueRequired;
   }

   String getArgValue()
   {
      return argValue;
   }

   void setArgValue(String argValue)
      throws InvalidValueException
   {
      this.argValue = argValue;
   }

   boolean getValueRequired()
   {
      return valueRequired;
   }

   void setIsSet(boolean isSet)
   {
      this.isSet = isSet;
   }

   public String getName()
   {
      return name;
   }

   public boolean isSet()
   {
      return isSet;
   }
}
