/*
 * Closes error dialog 11 with dismissDialog. That hides it but keeps the Activity's managed
 * instance for reuse, unlike the removeDialog calls of the other listeners.
 */
package jp.co.welrirel.exapps.cloudshelf;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/**
 * ダイアログを閉じるリスナ
 */
class CancelDialogClickListener implements OnClickListener {
    final CloudShelfActivity activity;

    CancelDialogClickListener(CloudShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dismissDialog(CloudShelfActivity.DIALOG_ERROR_11);
    }
}
