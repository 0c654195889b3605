/*
 * Cancel button handler for the sample download dialog that asks downloadapi to stop the running
 * download.
 */
package jp.co.welrirel.exapps.storeapp;

import android.view.View;

import jp.co.welrirel.util.log.LogUtil;

class CancelSampleDownloadClickListener implements android.view.View.OnClickListener {
    final DialogMessageHandler handler;

    CancelSampleDownloadClickListener(DialogMessageHandler handler) {
        this.handler = handler;
    }

    /**
     * キャンセルボタンクリック <br>
     * サンプルダウンロードをキャンセルする 。
     */
    @Override
    public void onClick(View v) {

        try {

            if (handler.app.dialogOpened == true) {

                // Clearing the flag before cancelling means SampleDownloadDismissListener, which
                // also cancels while the flag is set, will not cancel a second time.
                handler.app.dialogOpened = false;
                handler.app.downloadapi.cancelSampleDownload(); // ダウンロードのキャンセル
            }
        } catch (Exception e) {
            LogUtil.error("StoreApp", e, "cancelSampleDownload method failed.");
            // If cancelling throws, the exception is logged and the dialog is dismissed here
            // directly; alertDialog may be null when no dialog was built.
            if (handler.app.alertDialog != null) {
                handler.app.alertDialog.dismiss();
            }
        }

    }
}
