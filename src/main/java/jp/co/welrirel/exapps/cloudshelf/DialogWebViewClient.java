/*
 * Enables both buttons of the first-time dialog once the page shown inside it has finished
 * loading.
 */
package jp.co.welrirel.exapps.cloudshelf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import jp.co.welrirel.util.log.LogUtil;

class DialogWebViewClient extends WebViewClient {
    final CloudShelfActivity activity;

    DialogWebViewClient(final CloudShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        LogUtil.trace("CloudShelfActivity", "onPageFinished");
        // firstTimeDialog must be an AlertDialog whose positive and negative buttons already exist
        // when this runs, or the cast or the setEnabled calls fail.
        final AlertDialog alertDialog = (AlertDialog) activity.firstTimeDialog;
        final Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        
        positiveButton.setEnabled(true);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
    }
}
