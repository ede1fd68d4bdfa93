/*
 * Formats each java.util.logging record as one line of timestamp, thread, logger, method, level
 * and message. If the record holds a throwable, its stack trace follows. Long thread and logger
 * names are cut to their last characters so the columns stay short.
 */
package obvirel.sys;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class LogFormatter extends Formatter
{
  private static final int MAX_LOGGER_NAME = 30;
  private static final int MAX_METHOD_NAME = 20;
  private static final int MAX_THREAD_NAME = 4;

  /**
   * The timestamp carries no year. Neither format is thread safe, so each formatter has its own
   * and format() uses them under the formatter's lock.
   */
  private final SimpleDateFormat df = new SimpleDateFormat ("MM-dd.HH:mm:ss");
  private final MessageFormat messageFormat = new MessageFormat("{0} {1} {2} {3}() {4}: {5}\n");

  @Override
  public synchronized String format (LogRecord record)
  {
    // Indexes match the placeholders {0} to {5} of messageFormat.
    Object[] arguments = new Object[6];

    // The name is cut to its last four characters, so pool-1-thread-12 becomes d-12.
    String threadName = Thread.currentThread().getName();
    String loggerName = record.getLoggerName();

    String methodName = record.getSourceMethodName();
    StringBuilder sb = new StringBuilder();

    // keep only the tail of long names
    if (threadName.length() > MAX_THREAD_NAME)
        threadName = threadName.substring (threadName.length() - MAX_THREAD_NAME, threadName.length());

    // Logger names keep their last 30 characters, so the class name at the end survives.
    if (loggerName != null && loggerName.length() > MAX_LOGGER_NAME)
        loggerName = loggerName.substring (loggerName.length() - MAX_LOGGER_NAME, loggerName.length());

    arguments[0] = df.format(new Date(record.getMillis()));
    arguments[1] = threadName;
    arguments[2] = loggerName;
    arguments[3] = methodName;
    arguments[4] = record.getLevel();
    arguments[5] = record.getMessage();
    sb.append (messageFormat.format(arguments));

    if (record.getThrown() != null)
    {
      sb.append ("Throwable Exception: ");
      PrintWriter pw = null;
      try
      {
        StringWriter sw = new StringWriter();
        pw = new PrintWriter(sw);
        // The label and the trace start after the newline that ends the main line.
        record.getThrown().printStackTrace(pw);
        sb.append(sw.toString());
      }
      finally
      {
        if (pw != null)
          try { pw.close();} catch (Exception e) {}
      }
    }

    return sb.toString();
  }

}
