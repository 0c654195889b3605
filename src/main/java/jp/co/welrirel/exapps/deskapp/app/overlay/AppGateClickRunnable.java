/*
 * Deferred task that logs the click, then opens the app gate through the book-app utility, passing
 * the overlay's context and the Handler given at construction.
 */
package jp.co.welrirel.exapps.deskapp.app.overlay;

import android.os.Handler;

import jp.co.welrirel.util.BookAppUtil;
import jp.co.welrirel.util.log.LogUtil;

class AppGateClickRunnable implements Runnable {
    final Handler handler;
    final OverlayView overlayView;

    AppGateClickRunnable(OverlayView _parent, Handler handler) {
        this.overlayView = _parent;
        this.handler = handler;
    }

    @Override
    public void run() {
        LogUtil.trace("OverlayView", "App Gate button clicked.");
        BookAppUtil.openAppGate(this.overlayView.context, this.handler);
    }
}
