/*
 * Runs the shell sync command to flush file system buffers and blocks until it exits. Any failure,
 * including interruption, is only logged as a warning.
 */
package jp.co.welrirel.bsfw.serversync.service;

import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

/**
 * ファイルシステムのsyncを実行する。
 */
public class SCExecSync {
    private static final String TAG = "SCExecSync";

    public static void runSync() {
        try {
            Runtime.getRuntime().exec("sync").waitFor();
        } catch (Exception e) {
            ErrorReportLogger.logWarn(TAG, "sync failed: " + e);
        }
    }
}
