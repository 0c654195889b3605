/*
 * Stop button of the bookmark-backup-in-progress dialog. It removes dialog 103, sends the bookmark
 * task notification, tears down the backup task, then resets the book pull key state kept for the
 * context.
 */
package jp.co.welrirel.exapps.cloudshelf;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/**
 * BMバックアップ中ダイアログ 中止
 */
class BackupCancelClickListener implements OnClickListener {
    final CloudShelfActivity activity;

    BackupCancelClickListener(CloudShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        activity.removeDialog(CloudShelfActivity.DIALOG_CONFIRM_103);
        activity.appAccessUtil.BMTaskNotify();
        // Notify runs before destroy, so it is sent while the backup task still exists.
        activity.appAccessUtil.destroyBackupTask();
        CloudShelfActivity.resetBookPullKeyState(activity.mContext);
    }
}
