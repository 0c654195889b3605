/*
 * On a dialog button press while mDialogButtonClickFlag is false, cancels notification 403 and
 * saves a "verup" status with no values. Otherwise it clears mIsWaitingResponse.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

class VerUpDialogClickListener implements DialogInterface.OnClickListener {
    final DownloadManagerVupApp activity;

    VerUpDialogClickListener(DownloadManagerVupApp activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!activity.mDialogButtonClickFlag) {
            //通知キャンセル
            NotificationManager notificationManager
            = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // This removes only a notification posted with ID 403 and no tag.
            notificationManager.cancel(403);

            activity.saveStatusToExStatusManagerModule("verup", null);
        } else {
            activity.mIsWaitingResponse = false;
        }
    }
}
