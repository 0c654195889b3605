/*
 * Shows the desk error dialog for any message it receives and ignores the message's content; it
 * runs on the creating thread's looper.
 */
package jp.co.welrirel.exapps.deskapp;

import android.os.Handler;
import android.os.Message;

import jp.co.welrirel.exapps.deskapp.layout.DeskUtil;

class RefreshHandler
    extends Handler {

    final DeskApp deskApp;

    RefreshHandler(final DeskApp deskApp) {
        this.deskApp = deskApp;
    }

    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);

        DeskUtil.showErrorDialog(this.deskApp);
    }
}
