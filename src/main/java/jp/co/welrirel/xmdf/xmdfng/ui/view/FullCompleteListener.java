/*
 * Forwards the first full-drawing completion to viewMoveListener and sets fullCompleteNotified, so
 * later completions do nothing while that flag stays true.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;
import jp.co.welrirel.android.xmdf.app.CompleteListener;

/**
 * Notifies the view listener once when drawing has fully completed.
 */
class FullCompleteListener implements CompleteListener {

    final XMDFView view;

    FullCompleteListener(XMDFView view) {
        this.view = view;
    }

    @Override
    public void fullComplete() {
        // Nothing is recorded while no move listener exists, so a later completion still notifies
        // once a listener is set.
        if( this.view.viewMoveListener != null && !this.view.fullCompleteNotified ){
            this.view.viewMoveListener.notifyFullComplete();
            this.view.fullCompleteNotified = true;
        }
    }
}
