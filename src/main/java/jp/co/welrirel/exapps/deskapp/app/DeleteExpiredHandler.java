/*
 * Turns each message it receives into a new DeleteExpiredThread, so
 * DeskGLView.deleteExpiredContents runs off the handler's thread. A failure to start that thread
 * is only logged.
 */
package jp.co.welrirel.exapps.deskapp.app;

import android.os.Handler;
import android.os.Message;

import jp.co.welrirel.util.log.LogUtil;

class DeleteExpiredHandler extends Handler {

    final DeskGLView mView;

    DeleteExpiredHandler(DeskGLView view) {
        mView = view;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            DeleteExpiredThread thread = new DeleteExpiredThread(this);
            thread.start();
        } catch (Exception e) {
            LogUtil.error("DeskGLView", "thread has been started before", e);
        }

    }
}
