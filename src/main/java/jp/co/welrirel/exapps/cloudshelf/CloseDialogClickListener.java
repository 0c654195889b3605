/*
 * Close button for confirm dialog 104. removeDialog drops the managed instance, so the Activity
 * builds a fresh dialog the next time it is shown.
 */
package jp.co.welrirel.exapps.cloudshelf;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/**
 * ダイアログ 閉じるボタン
 */
class CloseDialogClickListener implements OnClickListener {
    final CloudShelfActivity activity;

    CloseDialogClickListener(CloudShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.removeDialog(CloudShelfActivity.DIALOG_CONFIRM_104);
    }
}
