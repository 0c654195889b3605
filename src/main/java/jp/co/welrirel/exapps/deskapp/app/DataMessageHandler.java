/*
 * Dispatches delayed messages back into DeskGLView: arg1 of 0 reruns startShowingData, and any
 * other value reruns replaceAllTapData with the Boolean carried in obj.
 */
package jp.co.welrirel.exapps.deskapp.app;

import android.os.Handler;
import android.os.Message;

class DataMessageHandler extends Handler {

    final DeskGLView mView;

    DataMessageHandler(DeskGLView view) {
        mView = view;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.arg1 == 0) {
            mView.startShowingData();
        } else {
            mView.replaceAllTapData((Boolean) msg.obj);
        }
    }
}
