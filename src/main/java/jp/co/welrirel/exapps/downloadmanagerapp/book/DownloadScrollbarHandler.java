/*
 * Calls showScrollbar on the app for any message it receives, whatever its what or data. It runs
 * on the Looper of the thread that created it.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.os.Handler;
import android.os.Message;

import jp.co.welrirel.util.log.LogUtil;

/**
 * スクロールバー表示のハンドラ
 */
class DownloadScrollbarHandler extends Handler {

    private static final String TAG = "DownloadManagerBookApp";

    final DownloadManagerBookApp app;

    /*package*/ DownloadScrollbarHandler(DownloadManagerBookApp currentApp) {
        app = currentApp;
    }

    @Override
    public void handleMessage(Message msg) {
        LogUtil.trace(TAG, ">>>>>hl----->handleMessage<<<<<");
        // The message content is ignored.
        app.showScrollbar();
    }

}
