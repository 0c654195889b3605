/*
 * Closes the owning SchemeReceiverActivity whenever the dialog it is attached to is dismissed,
 * whatever caused the dismissal.
 */
package jp.co.welrirel.bsfw.utils;

import android.content.DialogInterface;

class ActivityDismissListener implements DialogInterface.OnDismissListener {

    final SchemeReceiverActivity activity;

    ActivityDismissListener(SchemeReceiverActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.closeActivity();
    }

}
