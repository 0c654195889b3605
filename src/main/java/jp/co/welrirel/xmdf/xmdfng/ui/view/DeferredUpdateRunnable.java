/*
 * A Runnable that calls the view's updateZoomState and sends any exception to the view's onError
 * instead of letting it escape run().
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

class DeferredUpdateRunnable implements Runnable {
    private final XMDFView view;

    DeferredUpdateRunnable(final XMDFView view) {
        this.view = view;
    }

    public void run() {
        try {
            this.view.updateZoomState();
        } catch (final Exception e) {
            this.view.onError(e);
        }
    }
}
