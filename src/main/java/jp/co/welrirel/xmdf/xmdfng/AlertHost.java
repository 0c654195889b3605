/*
 * Adapts the activity to AlertDialogHost, forwarding alert requests with their arguments unchanged
 * to onShowAlertDialog and viewer errors to onViewerException.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.content.DialogInterface;

class AlertHost implements AlertDialogHost {
    final XmdfUIActivity activity;

    AlertHost(final XmdfUIActivity xmdfUIActivity) {
        this.activity = xmdfUIActivity;
    }

    @Override
    public void showAlertDialog(final int dlg, DialogInterface.OnClickListener clickListener, int type) {
        activity.onShowAlertDialog(dlg, clickListener, type);
    }

    @Override
    public void onViewerError(final Exception e) {
        activity.onViewerException(e);
    }

}
