/*
 * Ends the sample download task through finishTask when the dialog it is attached to is dismissed,
 * however it is closed.
 */
package jp.co.welrirel.bsfw.utils;

import android.content.DialogInterface;

class SampleDlTimeoutDismissListener implements DialogInterface.OnDismissListener {

    final SampleDl activity;

    SampleDlTimeoutDismissListener(SampleDl activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finishTask();
    }

}
