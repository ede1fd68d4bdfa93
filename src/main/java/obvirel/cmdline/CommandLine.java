/*
 * Registers typed options in a map keyed by name and parses an argument array against them.
 * processArguments reads the leading options, marks each one set and hands any required value to
 * its setArgValue, then returns the arguments after the options. Callers keep the returned option
 * objects and read their values after parsing, so options must be registered before
 * processArguments runs.
 */
package obvirel.cmdline;

import java.util.HashMap;

public class CommandLine
{
   /**
    * Maps an option name, without its leading dash, to its Argument; registering a name twice
    * replaces the earlier entry.
    */
   private HashMap arguments = new HashMap();

   public BooleanArgument addBooleanArgument(String key)
   {
      BooleanArgument arg = new BooleanArgument(key);
      arguments.put(key, arg);
      return arg;
   }

   public IntegerArgument addIntegerArgument(String key)
   {
      IntegerArgument arg = new IntegerArgument(key);
      arguments.put(key, arg);
      return arg;
   }

   public FloatArgument addFloatArgument(String key)
   {
      FloatArgument arg = new FloatArgument(key);
      arguments.put(key, arg);
      return arg;
   }

   public StringArgument addStringArgument(String key)
   {
      StringArgument arg = new StringArgument(key);
      arguments.put(key, arg);
      return arg;
   }

   public String[] processArguments(String[] args)
      throws InvalidValueException, UnknownArgumentException, MissingArgumentValueException
   {
      int argi;
      // Scans until the first token without a dash or the "--" marker; argi then indexes the first
      // remaining argument.
      for (argi = 0; argi < args.length; argi++)
      {
         String currentArg = args[argi];
         if (currentArg.equals("--"))
         {
            // Step past "--" so the marker is not returned with the remaining arguments.
            argi++;
            break;
         }
         if (!currentArg.startsWith("-"))
            break;
         
         // Only the single leading dash is dropped for the lookup, so "-i" finds "i".
         Argument arg = (Argument)arguments.get(currentArg.substring(1));
         if (arg == null)
            throw new UnknownArgumentException(currentArg);

         arg.setIsSet(true);
         if (arg.getValueRequired())
         {
            argi++;
            if (argi >= args.length)
               throw new MissingArgumentValueException(currentArg);

            String argValue = args[argi];
            // A following token that starts with a dash counts as no value, so a value such as
            // "-5" is reported as missing.
            if (argValue.startsWith("-"))
               throw new MissingArgumentValueException(currentArg);

            arg.setArgValue(argValue);
         }
      }

      // Example: for {"-i", "3", "a", "b"}, argi ends at 2 and the result is {"a", "b"}.
      String[] remainingArgs = new String[args.length - argi] ;
      System.arraycopy(args, argi, remainingArgs, 0, args.length - argi);
      return remainingArgs;
   }

   public static String arrayToStr(String[] strs)
   {
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < strs.length; i++)
      {
         if (i > 0)
            sb.append(", ");
         sb.append(strs[i]);
      }
      return sb.toString();
   }

   public static void main(String[] args)
   {
      CommandLine cl = new CommandLine();
      BooleanArgument arg1 = cl.addBooleanArgument("b");
      IntegerArgument arg2 = cl.addIntegerArgument("i");
      FloatArgument arg3 = cl.addFloatArgument("f");
      StringArgument arg4 = cl.addStringArgument("s");
      String[] remainingArgs = new String[0];
      try
      {
         remainingArgs = cl.processArguments(args);
      }
      catch (Exception e)
      {
         // A parse error is only printed; options set before the failure still show below.
         System.out.println(e.toString());
      }
      System.out.println("Argument is set: " + arg1.isSet() + "  Value: " + arg1.getValue());
      System.out.println("Argument is set: " + arg2.isSet() + "  Value: " + arg2.getValue());
      System.out.println("Argument is set: " + arg3.isSet() + "  Value: " + arg3.getValue());
      System.out.println("Argument is set: " + arg4.isSet() + "  Value: " + arg4.getValue());
      System.out.println(arrayToStr(remainingArgs));
   }
}
