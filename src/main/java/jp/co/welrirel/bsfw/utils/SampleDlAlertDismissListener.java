/*
 * Ends the sample download task through finishTask whenever the alert dialog is dismissed, however
 * it is closed.
 */
package jp.co.welrirel.bsfw.utils;

import android.content.DialogInterface;

class SampleDlAlertDismissListener implements DialogInterface.OnDismissListener {

    final SampleDl activity;

    SampleDlAlertDismissListener(SampleDl activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finishTask();
    }

}
