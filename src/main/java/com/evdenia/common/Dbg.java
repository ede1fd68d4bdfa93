package com.evdenia.common;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.Log;

/**
 * Debug helper - add more features to Log, add tag, class name, time, method name etc and reduce Log verboseness.
 *
 */
public class Dbg {

  static public String sTag = "evdenia";
  static public boolean sDebug = true;
  static public boolean sTiming = true;

  /**
   * There are ten slots, but logTime only uses ids 0 to 3.
   */
  private static long[] sTimestamps = new long[10];
  private static long[] sCounters = new long[10];

  public static synchronized void setTag(String tag) {
    sTag = tag;
  }

  public static synchronized void setDebug(boolean isDebug) {
    sDebug = isDebug;
  }

  public static synchronized void setTiming(boolean isTiming) {
    sTiming = isTiming;
  }

  /**
   * Gets the class name without package name.
   *
   * @param classFullName class full name
   * @return shortened class name
   */
  public static String className(String classFullName) {
    // "a.b.C" gives "C", and a nested "a.b.Outer$Inner" gives "Outer$Inner".
    int index = classFullName.lastIndexOf(".");
    return index > -1 ? classFullName.substring(index + 1) : classFullName;
  }

  /**
   * Gets the short class name for the class.
   */
  public static String className(Class classObj) {
    return Dbg.className(classObj.getName());
  }

  /**
   * Gets the short class name for the object.
   */
  public static String className(Object objForClass) {
    return Dbg.className(objForClass.getClass());
  }

  /**
   * Logs a debug message of entering method for the object.
   *
   * @param objForClass object for class
   * @param methodName method name, when the method enters
   */
  public static void logEnter(Object objForClass, String methodName) {
    if (sDebug) {
      // The prefix is the time since timer 0 was last used by any timed log call.
      Log.d(Dbg.sTag, Dbg.timePassed(0) + className(objForClass) + " " + methodName + " enter");
    }
  }

  /**
   * Logs a debug message of exiting method for the object.
   *
   * @param objForClass object for class
   * @param methodName method name, when the method exits
   */
  public static void logExit(Object objForClass, String methodName) {
    if (sDebug) {
      Log.d(Dbg.sTag, Dbg.timePassed(0) + className(objForClass) + " " + methodName + " exit");
    }
  }

  /**
   * Logs a debug message
   *
   * @param objForClass object for class
   * @param message message to log
   */
  public static void logD(Object objForClass, String message) {
    if (sDebug) {
      Log.d(Dbg.sTag, Dbg.timePassed(0) + className(objForClass) + " " + message);
    }
  }

  /**
   * Logs a debug message
   *
   * @param message message to log
   */
  public static void logD(String message) {
    if (sDebug) {
      Log.d(Dbg.sTag, Dbg.timePassed(0) + message);
    }
  }

  /**
   * Logs an informational message
   *
   * @param objForClass object for class
   * @param message message to log
   */
  public static void logI(Object objForClass, String message) {
    // Informational messages ignore sDebug but still advance timer 0.
    Log.i(Dbg.sTag, Dbg.timePassed(0) + className(objForClass) + " " + message);
  }

  /**
   * Logs an informational message
   *
   * @param message message to log
   */
  public static void logI(String message) {
    Log.i(Dbg.sTag, Dbg.timePassed(0) + message);
  }

  /**
   * Logs a warning message
   *
   * @param objForClass object for class
   * @param message message to log
   */
  public static void logW(Object objForClass, String message) {
    // Warnings and errors ignore sDebug and carry no timing, so they leave timer 0 unchanged.
    Log.w(Dbg.sTag, className(objForClass) + " " + message);
  }

  /**
   * Logs a warning message
   *
   * @param message message to log
   */
  public static void logW(String message) {
    Log.w(Dbg.sTag, message);
  }

  /**
   * Logs an error message
   *
   * @param objForClass object for class
   * @param message message to log
   * @param e exception
   */
  public static void logE(Object objForClass, String message, Throwable e) {
    Log.e(Dbg.sTag, className(objForClass) + " " + message, e);
  }

  /**
   * Logs an error message
   *
   * @param objForClass object for class
   * @param message message to log
   */
  public static void logE(Object objForClass, String message) {
    Log.e(Dbg.sTag, className(objForClass) + " " + message);
  }

  /**
   * Logs an error message
   *
   * @param message message to log
   * @param e exception
   */
  public static void logE(String message, Throwable e) {
    Log.e(Dbg.sTag, message, e);
  }

  /**
   * Logs an error message
   *
   * @param message message to log
   */
  public static void logE(String message) {
    Log.e(Dbg.sTag, message);
  }

  /**
   * Draws a rect for visual debugging.
   */
  public static void drawRectW(Canvas canvas, int x, int y, int width, int height) {
    // A default Paint fills, so this paints a solid white rectangle. It allocates a new Paint on
    // each call.
    Paint paint = new Paint();
    paint.setColor(0xFFFFFFFF);
    canvas.drawRect(x, y, x + width, y + height, paint);
  }

  /**
   * Draws a rect for visual debugging.
   */
  public static void drawRectF(Canvas canvas, RectF rect) {
    Paint paint = new Paint();
    paint.setColor(0xFFFFFFFF);
    canvas.drawRect(rect, paint);
  }

  /**
   * Returns the time since the previous use of this timer and restarts it, so each line shows a
   * delta, not the time since start.
   */
  private static String timePassed(int timerId) {
    String s;
    if (sTiming) {
      long now = SystemClock.uptimeMillis();
      s = "(" + (now - sTimestamps[timerId]) + "ms @timer" + timerId + ") ";
      sTimestamps[timerId] = now;
    } else {
      s = "";
    }
    return s;
  }

  public static void logTime(String message) {
    logTime(0, false, message);
  }

  public static void logTime(int timerId, String message) {
    logTime(timerId, false, message);
  }

  public static void logTime(int timerId, boolean reset, String message) {
    if (sDebug) {
      // Ids outside 0 to 3 fall back to timer 0 instead of throwing.
      if ((timerId < 0) || (timerId > 3)) {
        timerId = 0;
      }
      if (reset) {
        // After a reset, the logged delta is 0ms.
        sTimestamps[timerId] = SystemClock.uptimeMillis();
      }
      Log.d(sTag, timePassed(timerId) + message);
    }
  }

  /**
   * Logs whatever sDebug is set to, and advances timer 0.
   */
  public static void logRect(String message, RectF rect) {
    Log.d(
      sTag,
      timePassed(0)
        + "Rect left=" + rect.left
        + " top=" + rect.top
        + " right=" + rect.right
        + " bottom=" + rect.bottom
        + " width=" + rect.width()
        + " height=" + rect.height()
        + "  "
        + message);
  }

  public static void logRect(String message, Rect rect) {
    Log.d(
      sTag,
      timePassed(0)
        + "Rect left=" + rect.left
        + " top=" + rect.top
        + " right=" + rect.right
        + " bottom=" + rect.bottom
        + " width=" + rect.width()
        + " height=" + rect.height()
        + "  "
        + message);
  }

  public static void cnt(int counterId) {
    // Ids wrap, so 13 uses slot 3. A negative id keeps its sign under % and throws
    // ArrayIndexOutOfBoundsException.
    int i = counterId % sCounters.length;
    sCounters[i]++;
  }

  static {
    // All timers start at class load, so the first delta counts from then.
    for (int i = 0; i < sTimestamps.length; i++) {
      sTimestamps[i] = SystemClock.uptimeMillis();
    }
  }
}
