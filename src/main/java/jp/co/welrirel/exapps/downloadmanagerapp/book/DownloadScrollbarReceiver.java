/*
 * Shows the app's scrollbar for any broadcast it receives. The action is not checked, so which
 * broadcasts arrive depends on how it is registered.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * スクロールバー表示のBroadcastReceiver
 */
class DownloadScrollbarReceiver extends BroadcastReceiver {

    final DownloadManagerBookApp app;

    /*package*/ DownloadScrollbarReceiver(DownloadManagerBookApp currentApp) {
        app = currentApp;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        app.showScrollbar();
    }
}
