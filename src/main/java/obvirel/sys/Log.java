/*
 * Each method passes its throwable to a java.util.logging Logger at severe, warning or info level.
 * The two-argument forms send an empty message, so the throwable alone carries the detail.
 */
package obvirel.sys;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Shorthand for logging a throwable at a given level.
 */
public class Log
{
    public static void severe  (Logger logger, String msg, Throwable e) { logger.log(Level.SEVERE, msg, e); }
    public static void severe  (Logger logger, Throwable e) { logger.log(Level.SEVERE, "", e); }
    public static void warning (Logger logger, String msg, Throwable e) { logger.log(Level.WARNING, msg, e); }
    public static void warning (Logger logger, Throwable e) { logger.log(Level.WARNING, "", e); }
    public static void info    (Logger logger, String msg, Throwable e) { logger.log(Level.INFO, msg, e); }
    public static void info    (Logger logger, Throwable e) { logger.log(Level.INFO, "", e); }
}
