/*
 * Handles the desk button of the login notice dialog: it optionally saves the don't-show-again
 * choice, closes the dialog and hands control to the app's desk action.
 */
package jp.co.welrirel.exapps.storeapp;

import android.view.View;

import jp.co.welrirel.util.BookAppUtil;

class DeskClickListener implements android.view.View.OnClickListener {
    final StoreApp app;

    DeskClickListener(StoreApp app) {
        this.app = app;
    }

    /**
     * デスクに戻るボタンクリック <br>
     * ・デスクに遷移する <br>
     * 「次回から表示しない」チェック時は、 次回からログイン時に表示しない 。
     */
    @Override
    public void onClick(View v) {
        if (app.dialogOpened == true) {

            // The flag is cleared before dismiss, so LoginNotifyDismissListener takes its branch
            // that only shows the menu note dialog and loads no URL.
            app.dialogOpened = false;
            if (app.mIsNextHideLoginCheckBox.isChecked() == true) {
                // 「次回から表示しない」チェック時は、次回からログイン時のダイアログを非表示。
                BookAppUtil.setNextHideLoginFlag(app.context, true);
            }

            if (app.mLoginNotifyDialog != null && app.mLoginNotifyDialog.isShowing()) {
                app.mLoginNotifyDialog.dismiss();
            }
            app.onDeskClick();
        }
    }
}
