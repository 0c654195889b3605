/*
 * Accept handler of the first-time dialog: it records that the dialog should stay hidden, closes
 * it, and loads the URL the WebView client held back.
 */
package jp.co.welrirel.exapps.cloudshelf;

import android.content.DialogInterface;

class ReloadClickListener implements DialogInterface.OnClickListener {
    final CloudShelfActivity activity;

    ReloadClickListener(final CloudShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CloudShelfActivity.setFirstTimeDialogHidden(activity.mContext, true);
        activity.dismissDialog(CloudShelfActivity.DIALOG_FIRST_TIME);
        // pendingUrl is the last link passed to CloudShelfWebViewClient.shouldOverrideUrlLoading.
        activity.webView.loadUrl(activity.pendingUrl);
    }
}
