/*
 * Returns to the originating activity whenever the termination dialog closes.
 */
package jp.co.welrirel.exapps.storeapp;

import android.content.DialogInterface;

import jp.co.welrirel.util.log.LogUtil;

// ダイアログ非表示時の処理
class TerminationDismissListener implements DialogInterface.OnDismissListener {
    final StoreApp app;

    TerminationDismissListener(StoreApp app) {
        this.app = app;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

            LogUtil.trace("StoreApp", "mNotSpecifiedTerminationDialog", "onDismiss");
            // Unlike the other dismiss listeners there is no dialogOpened check, so every
            // dismissal leaves; the dialog field is cleared only after departure is requested.
            app.dialogOpened = false;
            // 遷移元へ戻る
            app.effectDepartureActivity("back", null);
            app.mNotSpecifiedTerminationDialog = null;
        }
}
