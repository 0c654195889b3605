/*
 * Cancels the sample download when its progress dialog closes while dialogOpened is still set.
 */
package jp.co.welrirel.exapps.storeapp;

import android.content.DialogInterface;

import jp.co.welrirel.util.log.LogUtil;

// ダイアログ非表示時の処理
class SampleDownloadDismissListener implements DialogInterface.OnDismissListener {
    final DialogMessageHandler handler;

    SampleDownloadDismissListener(DialogMessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        try {
            LogUtil.trace("StoreApp", "SAMPLE_DOWNLOAD_STARTED", "alertDialog.OnDismissListener");
            // The flag is already false when the cancel button cancelled first, so between these
            // two listeners cancelSampleDownload runs at most once per shown dialog.
            if (handler.app.dialogOpened == true) {
                handler.app.dialogOpened = false;
                handler.app.downloadapi.cancelSampleDownload();
            }
        } catch (Exception e) {
            // Failures are only logged, since the dialog is already closing.
            LogUtil.error("StoreApp", e, "cancelSampleDownload method failed.");
        }
    }
}
