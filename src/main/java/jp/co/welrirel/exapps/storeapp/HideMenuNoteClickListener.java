/*
 * OK button of the menu note dialog: it saves the don't-show-again choice from the given check box
 * through the app, then closes the dialog.
 */
package jp.co.welrirel.exapps.storeapp;

import android.view.View;
import android.widget.CheckBox;

class HideMenuNoteClickListener implements android.view.View.OnClickListener {
    final StoreApp app;
    final CheckBox checkBox;

    HideMenuNoteClickListener(StoreApp app, CheckBox checkBox) {
        this.app = app;
        this.checkBox = checkBox;
    }

    /**
     * OKボタンクリック <br>
     * メニュー通知ダイアログを非表示にする 。
     */
    @Override
    public void onClick(View v) {
        if (app.dialogOpened == true) {

            app.dialogOpened = false;
            // The check box is passed in at construction rather than read from the app, unlike the
            // login notice buttons that read mIsNextHideLoginCheckBox.
            if (checkBox.isChecked() == true) {
                // 「次回から表示しない」チェック時は、次回から時のダイアログを非表示。
                app.setNextHideMenuNoteFlag(true);
            }
            if (app.mMenuNoteDialog != null && app.mMenuNoteDialog.isShowing()) {
                app.mMenuNoteDialog.dismiss();
            }

        }
    }
}
