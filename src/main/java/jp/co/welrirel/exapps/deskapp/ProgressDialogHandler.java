/*
 * Shows the progress dialog with msg.obj as its text when what is 0, and dismisses it for any
 * other what; for 0, msg.obj must be a String.
 */
package jp.co.welrirel.exapps.deskapp;

import android.os.Handler;
import android.os.Message;

class ProgressDialogHandler
    extends Handler {

    final DeskApp deskApp;

    ProgressDialogHandler(final DeskApp deskApp) {
        this.deskApp = deskApp;
    }

    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);

        if (msg.what == 0) {

            this.deskApp.showProgressDialog((String) msg.obj);
        } else {
            this.deskApp.dismissProgressDialog();
        }
    }
}
