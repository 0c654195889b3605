/*
 * Clears the shared dialogOpened flag when the download error dialog closes, so it no longer
 * counts as open; no navigation happens here.
 */
package jp.co.welrirel.exapps.storeapp;

import android.content.DialogInterface;

import jp.co.welrirel.util.log.LogUtil;

// ダイアログ非表示時の処理
class LoginErrorDismissListener implements DialogInterface.OnDismissListener {
    final DialogMessageHandler handler;

    LoginErrorDismissListener(DialogMessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        LogUtil.trace("StoreApp", "DOWNLOAD_ERROR", "mLoginErrorDialog.OnDismissListener");
        // Already false when the OK button ran first, making this a no-op.
        if (handler.app.dialogOpened == true) {
            handler.app.dialogOpened = false;
        }
    }
}
