/*
 * Deferred overlay click that does nothing while the host app reports everything disabled.
 * Otherwise it forwards its action, except that action 1 with the tabs hidden is sent as -1. The
 * overlay's context must be the DeskApp host, or the cast fails.
 */
package jp.co.welrirel.exapps.deskapp.app.overlay;

import jp.co.welrirel.exapps.deskapp.DeskApp;

class AppStartDelayRunnable implements Runnable {
    final OverlayView overlayView;
    final int action;

    AppStartDelayRunnable(OverlayView parent, int action) {
        this.overlayView = parent;
        this.action = action;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (!((DeskApp) this.overlayView.context).getAllDisable()) {
            if (this.overlayView.tabsVisible) {
                this.overlayView.onOverlayClick(this.action);
            } else if (this.action == 1) {
                this.overlayView.onOverlayClick(-1);
            } else {
                this.overlayView.onOverlayClick(this.action);
            }
        }
    }
}
