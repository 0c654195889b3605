/*
 * Clears dialogOpened when the sample download error dialog closes, leaving the user on the
 * current page.
 */
package jp.co.welrirel.exapps.storeapp;

import android.content.DialogInterface;

import jp.co.welrirel.util.log.LogUtil;

// ダイアログ非表示時の処理
class SampleDownloadErrorDismissListener implements DialogInterface.OnDismissListener {
    final DialogMessageHandler handler;

    SampleDownloadErrorDismissListener(DialogMessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        LogUtil.trace("StoreApp", "SAMPLE_DOWNLOAD_ERROR", "alertDialog.OnDismissListener");
        // Already false if the OK button ran first, making this a no-op.
        if (handler.app.dialogOpened == true) {
            handler.app.dialogOpened = false;
        }
    }
}
