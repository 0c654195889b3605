/*
 * Dialog button callback that returns to the originating activity through the app's back route.
 */
package jp.co.welrirel.exapps.storeapp;

import android.content.DialogInterface;

class BackClickListener implements DialogInterface.OnClickListener {
    final StoreApp app;

    BackClickListener(StoreApp app) {
        this.app = app;
    }

    /*
     * ボタンクリック時の処理 <br> ・遷移元アクティビティを起動する。
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Checking and clearing dialogOpened makes a repeated click, or a later callback that
        // checks the same flag, do nothing.
        if (app.dialogOpened == true) {
            app.dialogOpened = false;

            app.effectDepartureActivity("back", null);
        }
    }
}
