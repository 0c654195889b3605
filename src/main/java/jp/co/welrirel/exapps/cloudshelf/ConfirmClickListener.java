/*
 * Closes the alert dialog and confirms the pending JavaScript alert stored by
 * CloudShelfChromeClient, so the page's script can continue.
 */
package jp.co.welrirel.exapps.cloudshelf;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final CloudShelfActivity activity;

    ConfirmClickListener(final CloudShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.removeDialog(CloudShelfActivity.DIALOG_ALERT);
        activity.pendingJsResult.confirm();
    }
}
