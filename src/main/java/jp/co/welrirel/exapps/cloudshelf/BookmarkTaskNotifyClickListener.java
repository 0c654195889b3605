/*
 * Removes confirm dialog 102 and sends the bookmark task notification. Unlike the backup stop
 * button, it neither destroys the backup task nor resets the pull key state.
 */
package jp.co.welrirel.exapps.cloudshelf;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/**
 * BMタスク通知ボタンリスナ
 */
class BookmarkTaskNotifyClickListener implements OnClickListener {
    final CloudShelfActivity activity;

    BookmarkTaskNotifyClickListener(CloudShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        activity.removeDialog(CloudShelfActivity.DIALOG_CONFIRM_102);
        activity.appAccessUtil.BMTaskNotify();
    }
}
