/*
 * A dialog positive-button handler that only dismisses the dialog and leaves any follow-up to its
 * dismiss listener.
 */
package jp.co.welrirel.bsfw.utils;

import android.content.DialogInterface;

class SampleDlPositiveListener implements DialogInterface.OnClickListener {

    final SampleDl activity;

    SampleDlPositiveListener(SampleDl activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
