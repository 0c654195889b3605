/*
 * Returns to the originating activity when the timeout dialog closes while dialogOpened is still
 * set; clearing the flag first makes a second callback do nothing.
 */
package jp.co.welrirel.exapps.storeapp;

import android.content.DialogInterface;

import jp.co.welrirel.util.log.LogUtil;

// ダイアログ非表示時の処理
class TimeOutDismissListener implements DialogInterface.OnDismissListener {
    final StoreApp app;

    TimeOutDismissListener(StoreApp app) {
        this.app = app;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        LogUtil.trace("StoreApp", "displayTimeOutDialog", "mTimeOutDialog.OnDismissListener");
        if (app.dialogOpened == true) {
            app.dialogOpened = false;

            app.effectDepartureActivity("back", null);
        }
    }
}
