/*
 * When the UI base reports a full completion, notifies the view's complete callback: onCompleteAll
 * if notifyAllComplete is set, otherwise onCompletePage with the current page index; nothing
 * happens without a callback.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.android.xmdf.app.CompleteListener;

class CompleteCallbackListener implements CompleteListener {
    private final XMDFView view;

    CompleteCallbackListener(final XMDFView view) {
        this.view = view;
    }

    public void fullComplete() {
        if (this.view.completeCallback != null) {
            if (this.view.notifyAllComplete) {
                this.view.completeCallback.onCompleteAll();
            } else {
                this.view.completeCallback.onCompletePage(this.view.getCurrentPageIndex());
            }
        }
    }
}
