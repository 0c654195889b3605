/*
 * Uncaught-exception handler that adds a boxed error log for OutOfMemoryError and SQLiteException.
 * When a Context was given, it then resets the download table through SCDownloadService. Finally
 * it passes the same thread and throwable to the process's default handler. The constructors only
 * choose the log tag, falling back to TAG when null, and optionally store the Context.
 */
package jp.co.welrirel.bsfw.serversync;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import jp.co.welrirel.bsfw.serversync.service.SCDownloadService;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

/**
 * 未捕捉例外のハンドラ。<br>
 * OutOfMemoryError、SQLiteExceptionをログ出力し、デフォルトハンドラへ処理を委ねる。
 */
public class ExceptionLogHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Default TAG
     */
    public static final String TAG = "SCUncaughtException";
    /**
     * Tag for the boxed error lines; never null, because the constructor substitutes TAG.
     */
    private String logTag;

    /**
     * Set only by the two-argument constructor; while it is null the download table is not reset.
     */
    private Context context = null;

    /**
     * Constructor<br>
     * TAGはデフォルトを使用する。
     */
    public ExceptionLogHandler() {
        this(null);
    }

    /**
     * Constructor
     *
     * @param tag TAG
     */
    public ExceptionLogHandler(String tag) {
        if (tag == null) {
            logTag = TAG;
        } else {
            logTag = tag;
        }
    }

    /**
     * Constructor
     *
     * @param tag TAG
     * @param context コンテクスト
     */
    public ExceptionLogHandler(String tag, Context context) {
        this(tag);
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Only these two types get the extra log; every other throwable goes straight on to the
        // reset and delegation below.
        if (e instanceof OutOfMemoryError) {
            e.printStackTrace();
            ErrorReportLogger.logError(logTag, "*********************************************************************************");
            ErrorReportLogger.logError(logTag, "OutOfMemory:: " + e);
            ErrorReportLogger.logError(logTag, "*********************************************************************************");
        } else if (e instanceof SQLiteException) {
            e.printStackTrace();
            ErrorReportLogger.logError(logTag, "*********************************************************************************");
            ErrorReportLogger.logError(logTag, "SQLiteException:: " + e);
            ErrorReportLogger.logError(logTag, "*********************************************************************************");
        }

        // Read at the moment of the crash, so whatever default handler is installed then receives
        // the exception after the reset.
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        if (context != null) {
            SCDownloadService.resetDownloadTable(context);
        }

        // With no default handler, the exception ends here after logging and the reset.
        if (defaultHandler != null){
            defaultHandler.uncaughtException(t, e);
        }
    }
}
