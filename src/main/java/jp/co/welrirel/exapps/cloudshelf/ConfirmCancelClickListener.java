/*
 * Cancel button of a JavaScript confirm dialog. It removes the info dialog and cancels the pending
 * JsResult, so the page's confirm() call returns false.
 */
package jp.co.welrirel.exapps.cloudshelf;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/**
 * jsConfirm()用リスナ キャンセル
 */
class ConfirmCancelClickListener implements OnClickListener {
    final CloudShelfActivity activity;

    ConfirmCancelClickListener(CloudShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 確認キャンセル
        activity.removeDialog(CloudShelfActivity.DIALOG_INFO);
        activity.pendingJsResult.cancel();
    }
}
