/*
 * Store button of the login notice dialog: it optionally records the don't-show-again choice,
 * closes the dialog and loads the store top page from storeConfig.
 */
package jp.co.welrirel.exapps.storeapp;

import android.view.View;

import jp.co.welrirel.util.BookAppUtil;
import jp.co.welrirel.util.log.LogUtil;

class GotoStoreClickListener implements android.view.View.OnClickListener {
    final StoreApp app;

    GotoStoreClickListener(StoreApp app) {
        this.app = app;
    }

    /**
     * Gotoストアボタンクリック <br>
     * ・ストアトップページに遷移 <br>
     * 「次回から表示しない」チェック時は、 次回からログイン時に表示しない 。
     */
    @Override
    public void onClick(View v) {
        if (app.dialogOpened == true) {

            // Cleared before dismiss so LoginNotifyDismissListener only shows the menu note dialog
            // and does not load a second URL over topPagePath.
            app.dialogOpened = false;
            if (app.mIsNextHideLoginCheckBox.isChecked() == true) {
                // 「次回から表示しない」チェック時は、次回からログイン時のダイアログを非表示。
                BookAppUtil.setNextHideLoginFlag(app.context, true);
            }

            if (app.mLoginNotifyDialog != null && app.mLoginNotifyDialog.isShowing()) {
                app.mLoginNotifyDialog.dismiss();
            }
            LogUtil.trace("StoreApp", "showLoginNotifyDialog", "btnGotoStore =", app.storeConfig.topPagePath);
            app.loadMainUrl(app.storeConfig.topPagePath);
        }
    }
}
