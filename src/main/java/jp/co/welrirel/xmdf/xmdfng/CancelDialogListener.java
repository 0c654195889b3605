/*
 * Whenever the listened dialog is cancelled, removes the dialog with the same id that
 * BookendMenuClickListener removes before finishing.
 */
package jp.co.welrirel.xmdf.xmdfng;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnCancelListener {
    final XmdfUIActivity activity;

    CancelDialogListener(final XmdfUIActivity xmdfUIActivity) {
        this.activity = xmdfUIActivity;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        activity.removeDialog(2147483638);
    }

}
