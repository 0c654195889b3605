/*
 * Makes the shelf visible on any message, and skips the call when the render view does not exist.
 */
package jp.co.welrirel.exapps.deskapp;

import android.os.Handler;
import android.os.Message;

class RenderRefreshHandler
    extends Handler {

    final DeskApp deskApp;

    RenderRefreshHandler(final DeskApp deskApp) {
        this.deskApp = deskApp;
    }

    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);

        if (this.deskApp.mRenderView != null) {
            this.deskApp.mRenderView.setShelfVisible(true);
        }
    }
}
