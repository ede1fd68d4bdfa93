/*
 * Static helpers for debugging: they turn a throwable or the current call stack into text, name
 * the calling frame, time messages since startup and since the previous timed message, and find
 * the innermost cause of an exception.
 */
package obvirel.sys;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Various support utilities for development and debugging.
 */
public class Debug
{
    /**
     * Both times are set when the class loads; getStartTimedMsg moves sLastTime forward on every
     * call.
     */
    private static Date sStartTime = new Date();
    private static Date sLastTime = new Date ();

    private Debug() { }

    public static String getStackTrace (Throwable e)
    {
      StringWriter strWriter = null;
      PrintWriter printWriter = null;

      try
      {
        strWriter = new StringWriter();
        printWriter = new PrintWriter (strWriter);
        e.printStackTrace (printWriter);
        printWriter.flush();
        return (strWriter.toString());
      }
      catch (Exception ignore)
      {
        // Any failure while printing gives an empty string instead of an exception.
        return "";
      }
      finally
      {
        try
        {
          printWriter.close();
          strWriter.close();
        }
        catch (Exception ignore) { }
      }
    } // getStackTrace()

    public static String getStackTrace(String msg)
    {
        try
        {
            // Throwing and catching a fresh exception captures the stack at this point as trace
            // text.
            throw new Exception(msg);
        }
        catch (Exception e)
        {
            return (getStackTrace(e));
        }
    } // getStackTrace()

    // Returns the caller's stack frame line, taken from a fresh stack trace.
    public static String getCurrent()
    {
        try
        {
            throw new Exception();
        }
        catch (Exception e)
        {
            String stacktrace = Debug.getStackTrace(e);
            StringTokenizer tokens = new StringTokenizer(stacktrace, "\n\r");
            // The first line is the exception header and the second is this method's own frame, so
            // the third names the caller, and only the text after "at " is kept. With fewer lines,
            // the whole trace is returned.
            if (tokens.hasMoreTokens())
                tokens.nextToken();
            if (tokens.hasMoreTokens())
                tokens.nextToken();
            String funcLine = stacktrace;
            if (tokens.hasMoreTokens())
            {
                funcLine = tokens.nextToken();
                int i = funcLine.indexOf("at ");
                funcLine = funcLine.substring(i+3);
            }

            return (funcLine);
        }
    }

    public static String getStartTimedMsg (String msg)
    {
      Date now = new Date();
      // Startup at 0 ms, a previous call at 1000 and now at 1500 give "Elapsed from startup 1500
      // (500): msg".
      long diff = now.getTime() - sLastTime.getTime();
      long diffStart = now.getTime() - sStartTime.getTime();
      sLastTime = now;
      return ("Elapsed from startup " + diffStart + " (" + diff + "): " + msg);
    }

    public static Throwable getRootCause (Throwable e)
    {
        Throwable rootCause = e;
        Throwable cause =  rootCause.getCause();

        // Follows getCause links recursively until one is null and returns that last throwable; e
        // itself must not be null.
        return (cause != null)
            ? getRootCause(cause)
            : rootCause;
    }

    public static void main (String args[])
    {
        String current = Debug.getCurrent();
        System.out.println (current);
    }

} // class Debug
