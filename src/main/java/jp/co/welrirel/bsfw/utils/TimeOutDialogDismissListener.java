/*
 * Dismiss listener for the timeout dialog that records a trace entry and then closes the
 * SchemeReceiverActivity. Any dismissal of that dialog therefore ends the activity.
 */
package jp.co.welrirel.bsfw.utils;

import android.content.DialogInterface;

import jp.co.welrirel.util.log.LogUtil;

class TimeOutDialogDismissListener implements DialogInterface.OnDismissListener {

    final SchemeReceiverActivity activity;

    TimeOutDialogDismissListener(SchemeReceiverActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        LogUtil.trace(SchemeReceiverActivity.TAG, "displayTimeOutDialog", "mTimeOutDialog.OnDismissListener");
        activity.closeActivity();
    }

}
