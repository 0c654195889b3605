/*
 * Back button of error dialog 12. It dismisses the dialog, keeping its managed instance, then
 * moves the activity's WebView back one history entry.
 */
package jp.co.welrirel.exapps.cloudshelf;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/**
 * ダイアログボタン操作 戻る
 */
class GoBackClickListener implements OnClickListener {
    final CloudShelfActivity activity;

    GoBackClickListener(CloudShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        activity.dismissDialog(CloudShelfActivity.DIALOG_ERROR_12);

        activity.webView.goBack();
    }
}
