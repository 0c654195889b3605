/*
 * Main-thread handler that calls MarkerListApp.restoreState for every message it receives,
 * whatever the message's content.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.os.Handler;
import android.os.Message;

class MarkerListHandler extends Handler {
    final MarkerListApp app;

    MarkerListHandler(MarkerListApp app) { this.app = app; }

    @Override public void handleMessage(Message msg) { app.restoreState(); }
}
