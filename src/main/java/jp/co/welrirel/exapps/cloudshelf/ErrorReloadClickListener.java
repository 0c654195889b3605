/*
 * Dialog button handler that closes error dialog DIALOG_ERROR_10 and then loads the shelf page
 * again in the activity's web view.
 */
package jp.co.welrirel.exapps.cloudshelf;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/** ダイアログ再ロードボタン操作 */
class ErrorReloadClickListener implements OnClickListener {
    final CloudShelfActivity activity;

    ErrorReloadClickListener(CloudShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        activity.dismissDialog(CloudShelfActivity.DIALOG_ERROR_10);

        // Loads shelfUrl again in the existing web view rather than in a new one.
        activity.webView.loadUrl(activity.shelfUrl);
    }
}
