/*
 * When the SSL error dialog closes, rejects the failing connection, stops the store web view and
 * returns to the desk with fixed back parameters.
 */
package jp.co.welrirel.exapps.storeapp;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

import jp.co.welrirel.util.log.LogUtil;

class SslErrorDismissListener implements DialogInterface.OnDismissListener {
    final StoreAppPageListener owner;
    final SslErrorHandler handler;

    SslErrorDismissListener(final StoreAppPageListener owner, final SslErrorHandler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    /**
     * ダイアログ表示のOnDismissListener.onDismiss()処理 <br>
     * 初期画面(デスク)へ遷移する。
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        LogUtil.trace("StoreApp", "onReceivedSslError", "mSSLErrorDialog.OnDismissListener");
        if (owner.app.dialogOpened == true) {
            owner.app.dialogOpened = false;
            // cancel() tells the web view not to proceed past the certificate error, and
            // stopLoading halts anything still loading before the activity is left.
            handler.cancel();
            owner.app.mStoreWebView.stopLoading();
            // Same three pairs as ErrorDialogClickListener: Initial empty, StoreCache on,
            // RegistDialog empty.
            String[][] backInfo = new String[3][2];
            backInfo[0][0] = "Initial";
            backInfo[0][1] = "";
            backInfo[1][0] = "StoreCache";
            backInfo[1][1] = "on";
            backInfo[2][0] = "RegistDialog";
            backInfo[2][1] = "";
            owner.app.effectDepartureActivity("desk", backInfo);
        }
    }
}
