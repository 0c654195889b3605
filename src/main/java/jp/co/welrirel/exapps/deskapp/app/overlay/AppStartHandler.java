/*
 * Handler that passes each message's arg1 to the DeskApp host's appStart, ignoring the message's
 * what code.
 */
package jp.co.welrirel.exapps.deskapp.app.overlay;

import android.os.Handler;
import android.os.Message;

import jp.co.welrirel.exapps.deskapp.DeskApp;

class AppStartHandler extends Handler {
    final OverlayView overlayView;

    AppStartHandler(OverlayView _parent) {
        this.overlayView = _parent;
    }

    @Override
    public void handleMessage(Message msg) {
        ((DeskApp) this.overlayView.context).appStart(msg.arg1);
    }
}
