/*
 * Message handler for the overlay: message 0 rebuilds the option menu if one exists. Any other
 * message code, and 0 with no menu, does nothing.
 */
package jp.co.welrirel.exapps.deskapp.app.overlay;

import android.os.Handler;
import android.os.Message;

class MainMessageHandler extends Handler {
    final OverlayView overlayView;

    MainMessageHandler(OverlayView parent) {
        this.overlayView = parent;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (this.overlayView.optionMenu != null) {
                    this.overlayView.optionMenu.rebuild();
                    return;
                }
                return;
        }
    }
}
