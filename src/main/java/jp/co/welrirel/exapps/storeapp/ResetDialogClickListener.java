/*
 * OK button of the sample download error dialog; it only clears dialogOpened, so
 * SampleDownloadErrorDismissListener finds nothing left to do and no navigation follows.
 */
package jp.co.welrirel.exapps.storeapp;

import android.content.DialogInterface;

class ResetDialogClickListener implements android.content.DialogInterface.OnClickListener {
    final DialogMessageHandler handler;

    ResetDialogClickListener(DialogMessageHandler handler) {
        this.handler = handler;
    }

    /**
     * ＯＫボタンクリック <br>
     * ・ダイアログを非表示にする。
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (handler.app.dialogOpened == true) {
            handler.app.dialogOpened = false;
        }
    }
}
