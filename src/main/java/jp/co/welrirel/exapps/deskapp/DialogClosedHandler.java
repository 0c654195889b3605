/*
 * On any message, whatever its content, shows the refresh dialog and returns the render view to
 * its normal state. It runs on the looper of the thread that created it.
 */
package jp.co.welrirel.exapps.deskapp;

import android.os.Handler;
import android.os.Message;

import jp.co.welrirel.exapps.deskapp.layout.DeskUtil;

class DialogClosedHandler
    extends Handler {

    final DeskApp deskApp;

    DialogClosedHandler(final DeskApp deskApp) {
        this.deskApp = deskApp;
    }

    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);
        DeskUtil.showRefreshDialog(this.deskApp);
        this.deskApp.mRenderView.setNormalAfterDialogClosed();
    }
}
