/*
 * OK button handler for the download error dialog that sends the user to the desk only for error
 * number 10008, passing a fixed set of back parameters.
 */
package jp.co.welrirel.exapps.storeapp;

import android.content.DialogInterface;

class ErrorDialogClickListener implements android.content.DialogInterface.OnClickListener {
    final DialogMessageHandler handler;

    ErrorDialogClickListener(DialogMessageHandler handler) {
        this.handler = handler;
    }

    /**
     * ＯＫボタンクリック <br>
     * ・ダイアログを非表示にする。<br>
     * ・エラー番号が10008の場合はデスクに遷移する。
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (handler.app.dialogOpened == true) {
            handler.app.dialogOpened = false;
            // Any other error number just clears dialogOpened and stays on the current page.
            if (handler.app.mErrorNum == 10008) {
                // Three key and value pairs: Initial empty, StoreCache on, RegistDialog empty;
                // SslErrorDismissListener builds the same array.
                String[][] backInfo = new String[3][2];
                backInfo[0][0] = "Initial";
                backInfo[0][1] = "";
                backInfo[1][0] = "StoreCache";
                backInfo[1][1] = "on";
                backInfo[2][0] = "RegistDialog";
                backInfo[2][1] = "";
                handler.app.effectDepartureActivity("desk", backInfo);
            }
        }
    }
}
