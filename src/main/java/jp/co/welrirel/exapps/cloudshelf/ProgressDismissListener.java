/*
 * Runs each time the progress dialog is dismissed. It removes the dialog, releases the activity's
 * wake lock if one is held, and calls setProcessing(true).
 */
package jp.co.welrirel.exapps.cloudshelf;

import android.content.DialogInterface;

import jp.co.welrirel.util.log.LogUtil;

class ProgressDismissListener implements DialogInterface.OnDismissListener {
    final CloudShelfActivity activity;

    ProgressDismissListener(final CloudShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        LogUtil.trace("CloudShelfActivity", "progress dialog: onDismiss");
        activity.removeDialog(CloudShelfActivity.DIALOG_PROGRESS);
        // The isHeld check keeps release from being called on a lock that is not held, which would
        // throw.
        if ((activity.wakeLock != null) && activity.wakeLock.isHeld()) {
            activity.wakeLock.release();
        }
        activity.setProcessing(true);
    }
}
