/*
 * Handler that ignores each message's contents and runs initBookShelfByMode on the thread of the
 * looper it was created with.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.os.Handler;
import android.os.Message;

class InitModeHandler extends Handler {
    InitModeHandler(BookShelfApp activity) {
        this.activity = activity;
    }

    @Override                
    public void handleMessage(Message msg) {
        activity.initBookShelfByMode();
    }

    private final BookShelfApp activity;
}
