/*
 * Deferred task that, when run, asks the owning overlay view to open its settings.
 */
package jp.co.welrirel.exapps.deskapp.app.overlay;

class ActivityFinishRunnable implements Runnable {
    final OverlayView overlayView;

    ActivityFinishRunnable(OverlayView parent) {
        this.overlayView = parent;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.overlayView.openSettings();
    }
}
