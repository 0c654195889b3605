/*
 * Opens a content item in the editing viewer (what 1) or the normal viewer (what 2) once the ad
 * menu is hidden. Until then it polls every 200 ms.
 */
package jp.co.welrirel.exapps.deskapp;

import android.os.Handler;
import android.os.Message;

import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;

class OpenBookHandler
    extends Handler {

    final DeskApp deskApp;
    /**
     * Shared by both message kinds and reset to 0 after each successful open; it is passed to
     * isAdMenuHidden on every check.
     */
    int retryCount = 0;
    boolean hidden = false;

    OpenBookHandler(final DeskApp deskApp) {
        this.deskApp = deskApp;
    }

    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);
        Message retryMsg = null;
        switch (msg.what) {
        case 1:
            this.hidden = this.deskApp.isAdMenuHidden(this.retryCount);
            if (this.hidden) {
                this.retryCount = 0;
                this.deskApp.openEditAppViewer((ContentInfo2) msg.obj);
            } else {
                this.retryCount = this.retryCount + 1;
                // The message is copied because the looper recycles the one being handled.
                // Example: if the menu is hidden on the third check, there are two retries, about
                // 400 ms, and then retryCount returns to 0.
                retryMsg = Message.obtain(msg);
                this.deskApp.mOpenBookHandle.sendMessageDelayed(retryMsg, 200);
            }
            break;
        case 2:
            this.hidden = this.deskApp.isAdMenuHidden(this.retryCount);
            if (this.hidden) {
                this.retryCount = 0;
                this.deskApp.openViewer((ContentInfo2) msg.obj);
            } else {
                this.retryCount = this.retryCount + 1;
                retryMsg = Message.obtain(msg);
                this.deskApp.mOpenBookHandle.sendMessageDelayed(retryMsg, 200);
            }
            break;
        default:
            // Any other what only re-enables input.
            this.deskApp.mIsAllDisable = false;
            break;
        }
    }
}
