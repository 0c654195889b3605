/*
 * The alert's positive button only dismisses the dialog and leaves whatever follows to the
 * dialog's dismiss listener.
 */
package jp.co.welrirel.bsfw.utils;

import android.content.DialogInterface;

class SampleDlAlertPositiveListener implements DialogInterface.OnClickListener {

    final SampleDl activity;

    SampleDlAlertPositiveListener(SampleDl activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
