/*
 * Register button of the login notice dialog: it optionally records the don't-show-again choice,
 * closes the dialog and loads the member registration page at storeConfig.activatePagePath.
 */
package jp.co.welrirel.exapps.storeapp;

import android.view.View;

import jp.co.welrirel.util.BookAppUtil;
import jp.co.welrirel.util.log.LogUtil;

class RegisterPageClickListener implements android.view.View.OnClickListener {
    final StoreApp app;

    RegisterPageClickListener(StoreApp app) {
        this.app = app;
    }

    /**
     * 会員登録ボタンクリック <br>
     * ・STORE会員登録ページに遷移 <br>
     * 「次回から表示しない」チェック時は、 次回からログイン時に表示しない 。
     */
    @Override
    public void onClick(View v) {
        if (app.dialogOpened == true) {

            // Cleared before dismiss so LoginNotifyDismissListener shows only the menu note dialog
            // and does not load another URL over the registration page.
            app.dialogOpened = false;
            if (app.mIsNextHideLoginCheckBox.isChecked() == true) {
                // 「次回から表示しない」チェック時は、次回からログイン時のダイアログを非表示。
                BookAppUtil.setNextHideLoginFlag(app.context, true);
            }

            if (app.mLoginNotifyDialog != null && app.mLoginNotifyDialog.isShowing()) {
                app.mLoginNotifyDialog.dismiss();
            }
            LogUtil.trace("StoreApp", "showLoginNotifyDialog", "registerPage =", app.storeConfig.activatePagePath);
            app.loadMainUrl(app.storeConfig.activatePagePath);
        }

    }
}
