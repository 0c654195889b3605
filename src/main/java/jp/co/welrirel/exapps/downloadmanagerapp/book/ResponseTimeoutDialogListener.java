/*
 * Handles a button press on the response-timeout dialog. The first press after the dialog appears
 * sets mDialogButtonClickFlag and records a VerCheck value of true under "tool" through the
 * activity's status module. Any later press clears mIsWaitingResponse instead, so a registration
 * reply that arrives afterwards no longer restarts the version-up item.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.content.DialogInterface;

import java.lang.reflect.Array;

import jp.co.welrirel.util.log.LogUtil;

class ResponseTimeoutDialogListener implements DialogInterface.OnClickListener {
    final DownloadManagerVupApp activity;

    ResponseTimeoutDialogListener(DownloadManagerVupApp activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LogUtil.trace("DownloadManagerVupApp", "RESPONSE_TIME_OUT_DIALOG -----> onClick");

        if (!activity.mDialogButtonClickFlag) {
            activity.mDialogButtonClickFlag = true;

            String[][] updateStatus = (String[][]) Array.newInstance(String.class,
                    new int[]{1, 2});
            updateStatus[0][0]
                    = "VerCheck";
            updateStatus[0][1]
                    = "true";
            activity.saveStatusToExStatusManagerModule("tool", updateStatus);
        } else {
            activity.mIsWaitingResponse = false;
        }
    }
}
