/*
 * Runs when the login notice dialog closes and follows it with the menu note dialog in both
 * branches.
 */
package jp.co.welrirel.exapps.storeapp;

import android.content.DialogInterface;

import jp.co.welrirel.util.log.LogUtil;

class LoginNotifyDismissListener implements DialogInterface.OnDismissListener {
    final StoreApp app;

    LoginNotifyDismissListener(StoreApp app) {
        this.app = app;
    }

    /**
     * mLoginNotifyDialog.OnDismissListener.onDismiss()処理 <br>
     * メニュー通知ダイアログを表示する。
     */
    @Override
    public void onDismiss(DialogInterface dialog) {

        // The notice buttons clear dialogOpened before dismissing and load their own page, so this
        // branch only shows the menu note dialog.
        if (!app.dialogOpened) {
            app.showMenuNoteDialog();
        } else {
            // Any other dismissal while the flag is set also loads a page: mUrl when non-empty,
            // else the store top page.
            app.dialogOpened = false;
            app.mLoginNotifyDialog = null;
            app.showMenuNoteDialog();
            LogUtil.trace("StoreApp", "showLoginNotifyDialog", "OnDismissListener",
                    "homePage =", app.storeConfig.topPagePath);
            if (app.mUrl != null && !"".equals(app.mUrl)) {
                app.loadMainUrl(app.mUrl);
            } else {
                app.loadMainUrl(app.storeConfig.topPagePath);
            }
        }

    }
}
