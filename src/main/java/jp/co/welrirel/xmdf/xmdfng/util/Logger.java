/*
 * Writes to the Android log under one tag, prefixing each message with the calling class, method
 * and line taken from the stack. Levels below MIN_LEVEL are dropped in print. A shared LapTimer,
 * created lazily, supplies the lap and diff timing lines.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.util.Log;

import java.text.SimpleDateFormat;

public class Logger {

  public static final byte VERBOSE = 0x00;

  public static final byte DEBUG = 0x01;

  public static final byte INFO = 0x02;

  public static final byte WARN = 0x03;

  public static final byte ERROR = 0x04;

  private static final boolean ENABLED = true;

  private static final String TAG = "BookViewer";

  private static final String MESSAGE_FORMAT = "%s(%s:%s):%s";

  private static final String TIME_FORMAT = "mm:ss.SSS";

  private static final String LAP_FORMAT = "[Lap]%s";

  private static final String DIFF_FORMAT = "[Diff]%s";

  private static final String EMPTY_MESSAGE = "";

  /**
   * Only WARN and ERROR pass. For example, debug(x) has level 1, which is below 3, so nothing is
   * written.
   */
  private static final byte MIN_LEVEL = WARN;

  /**
   * Created on the first use by lap, diff or startTimer. Lap and diff before startTimer log 0.
   */
  private static LapTimer timer;

  /**
   * SimpleDateFormat is not thread-safe, and this shared instance is used by every timer line.
   */
  static SimpleDateFormat timeFormatter = new SimpleDateFormat(TIME_FORMAT);


  private static String formatWithCaller(Object message, int callerOffset) {

    // Index 4 skips formatWithCaller, print, log and the public level method, so with offset 0 it
    // lands on the code that called, for example, Logger.warn. Each extra wrapper frame needs the
    // offset raised by one.
    StackTraceElement caller = new Throwable().getStackTrace()[callerOffset + 4];
    return String.format(MESSAGE_FORMAT, caller.getClassName(), caller.getMethodName(),
        caller.getLineNumber(), message);
  }


  public static void verbose() {

    log(VERBOSE, EMPTY_MESSAGE);
  }


  public static void lap(byte level) {

    if (timer == null) {
      timer = new LapTimer();
    }
    timer.lapFromCaller(level);
  }


  private static void log(byte level, Object message) {

    if (ENABLED) {
      print(level, message, 0);
    }
  }


  public static void verbose(Object message) {

    log(VERBOSE, message);
  }


  public static void debug() {

    log(DEBUG, EMPTY_MESSAGE);
  }


  public static void diff(byte level) {

    if (timer == null) {
      timer = new LapTimer();
    }
    timer.diffFromCaller(level);
  }


  static void print(byte level, Object message, int directCallerOffset) {

    // The level check comes before any formatting, so filtered calls never walk the stack.
    if ((MIN_LEVEL <= level)) {
      switch (level) {
        case VERBOSE:
          Log.v(TAG, formatWithCaller(message, directCallerOffset));
          break;
        case DEBUG:
          Log.d(TAG, formatWithCaller(message, directCallerOffset));
          break;
        case INFO:
          Log.i(TAG, formatWithCaller(message, directCallerOffset));
          break;
        case WARN:
          Log.w(TAG, formatWithCaller(message, directCallerOffset));
          break;
        case ERROR:
          Log.e(TAG, formatWithCaller(message, directCallerOffset));
          break;
        default:
      }

      // A Throwable message is logged through its string form, then its full stack trace is
      // printed separately.
      if (message instanceof Throwable) {
        ((Throwable) message).printStackTrace();
      }
    }
  }


  public static void debug(Object message) {

    log(DEBUG, message);
  }


  public static void info() {

    log(INFO, EMPTY_MESSAGE);
  }


  public static void info(Object message) {

    log(INFO, message);
  }


  public static void warn() {

    log(WARN, EMPTY_MESSAGE);
  }


  public static void warn(Object message) {

    log(WARN, message);
  }


  public static void error() {

    log(ERROR, EMPTY_MESSAGE);
  }


  public static void error(Object message) {

    log(ERROR, message);
  }


  public static void startTimer() {

    if (ENABLED) {
      if (timer == null) {
        timer = new LapTimer();
      }
      timer.start();
    }
  }
}
