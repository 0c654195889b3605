/*
 * Dismiss handler for the JavaScript spinner dialog: it removes the dialog and releases the
 * activity's wake lock when it exists and is held, so the lock is not kept once the spinner
 * closes.
 */
package jp.co.welrirel.exapps.cloudshelf;

import android.content.DialogInterface;

class WakeLockDismissListener implements DialogInterface.OnDismissListener {
    final CloudShelfActivity activity;

    WakeLockDismissListener(final CloudShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.removeDialog(CloudShelfActivity.DIALOG_JS_SPINNER);
        if ((activity.wakeLock != null) && activity.wakeLock.isHeld()) {
            activity.wakeLock.release();
        }
    }
}
