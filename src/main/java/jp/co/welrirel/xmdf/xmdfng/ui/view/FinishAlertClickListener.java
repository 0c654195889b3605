/*
 * A dialog button handler that asks the view's content event listener to finish from the alert,
 * passing false. Any exception, including one raised because that listener is null, goes to the
 * view's onError.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.content.DialogInterface;

class FinishAlertClickListener implements DialogInterface.OnClickListener {
    private final XMDFView view;

    FinishAlertClickListener(final XMDFView view) {
        this.view = view;
    }

    public void onClick(final DialogInterface dialog, final int which) {
        try {
            this.view.contentEventListener.finishFromAlert(false);
        } catch (final Exception e) {
            this.view.onError(e);
        }
    }
}
