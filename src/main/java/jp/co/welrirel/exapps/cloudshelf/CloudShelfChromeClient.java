/*
 * Routes page events from the WebView to the activity. JavaScript alerts become native dialogs,
 * with their title and text stored on the activity, load progress drives the progress bar, and
 * page titles drive the indicator text. The alert's JsResult is kept in activity.pendingJsResult
 * so that a dialog's click listener can confirm it later.
 */
package jp.co.welrirel.exapps.cloudshelf;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import jp.co.welrirel.util.log.LogUtil;

final class CloudShelfChromeClient extends WebChromeClient {
    final CloudShelfActivity activity;

    CloudShelfChromeClient(final CloudShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // While the activity is finishing, no dialog is shown, so the alert is confirmed at once
        // and the page can go on.
        if (activity.isFinishing()) {
            result.confirm();
        } else {
            // Messages of the form "Bxxxx" or "Bxxxx_..." carry an error code
            String msg;
            // Example: "B2401_x" has '_' at index 5, so msg becomes "B2401"; "B2401" is kept
            // whole; "Hello" fails the length-5 'B' test below and is shown as a plain alert.
            if (message.indexOf('_') == 5) {
                msg = message.substring(0, 5);
            } else {
                msg = message;
            }
            if (msg.length() == 5 && msg.indexOf("B") == 0) {
                String[] ret = ErrorMessages.buildErrorMessage(activity.mContext, message);
                activity.dialogTitle = ret[0];
                activity.dialogMessage = ret[1];
            } else {
                activity.dialogTitle = "Alert";
                activity.dialogMessage = message;
            }
            activity.pendingJsResult = result;

            // The dialog is chosen from the full message, so "B2499_x" gets the alert dialog, not
            // the confirm dialog.
            if (message.equals("B2499")) {
                activity.showDialog(CloudShelfActivity.DIALOG_CONFIRM);
            } else if (message.equals("B0011")) {
                activity.showDialog(CloudShelfActivity.DIALOG_INFO);
            } else {
                activity.showDialog(CloudShelfActivity.DIALOG_ALERT);
            }
        }

        // Returning true tells the WebView the alert is handled here, so it shows no dialog of its
        // own.
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The bar is hidden at 0 and 100; CloudShelfWebViewClient.onPageStarted makes it visible
        // again for the next load.
        if (newProgress == 0 || newProgress == 100) {
            activity.progressBar.setVisibility(View.GONE);
        }
        activity.progressBar.setProgress(newProgress);
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        LogUtil.trace("CloudShelfActivity", "onReceivedTitle: " + title);
        activity.setIndicatorText(title);
        super.onReceivedTitle(view, title);
    }

}
