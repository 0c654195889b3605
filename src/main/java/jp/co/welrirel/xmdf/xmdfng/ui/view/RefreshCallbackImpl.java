/*
 * A Refreshable that posts the view's delayed-draw runnable when a handler exists and then
 * requests a redraw directly, so the direct request is made even without a handler.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.xmdf.xmdfng.listener.Refreshable;

class RefreshCallbackImpl implements Refreshable {
    private final XMDFView view;

    RefreshCallbackImpl(final XMDFView view) {
        this.view = view;
    }

    public void refresh() {
        if (this.view.handler != null) {
            this.view.handler.post(this.view.delayedDrawRunnable);
        }
        this.view.requestRedraw();
    }
}
