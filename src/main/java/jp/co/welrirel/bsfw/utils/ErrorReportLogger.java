package jp.co.welrirel.bsfw.utils;

import android.util.Log;

/**
 * Log output of the framework classes, over android.util.Log.
 * The short names and the log* names write at the same level.
 */
public final class ErrorReportLogger {

    private ErrorReportLogger() {
    }

    public static void logVerbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        logInfo(tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        logWarn(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void error(String tag, String msg) {
        logError(tag, msg);
    }

    /** Errors the program cannot go on from; written at error level. */
    public static void fatal(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
