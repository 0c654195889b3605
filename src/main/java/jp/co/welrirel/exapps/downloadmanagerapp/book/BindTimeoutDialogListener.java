/*
 * Handles a button press on the bind-timeout dialog by recording a VerCheck value of true under
 * "tool" through the activity's status module. This happens at most once until
 * mDialogButtonClickFlag is cleared again.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.content.DialogInterface;

import java.lang.reflect.Array;

import jp.co.welrirel.util.log.LogUtil;

class BindTimeoutDialogListener implements DialogInterface.OnClickListener {
    final DownloadManagerVupApp activity;

    BindTimeoutDialogListener(DownloadManagerVupApp activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LogUtil.trace("DownloadManagerVupApp", "BIND_TIME_OUT_DIALOG -----> onClick");

        // The flag blocks repeated presses. BookMessageHandler sets it back to false each time it
        // shows this dialog.
        if (!activity.mDialogButtonClickFlag) {
            activity.mDialogButtonClickFlag = true;

            String[][] updateStatus = (String[][]) Array.newInstance(String.class,
                    new int[]{1, 2});
            updateStatus[0][0]
                    = "VerCheck";
            updateStatus[0][1]
                    = "true";
            activity.saveStatusToExStatusManagerModule("tool", updateStatus);
        }
    }
}
