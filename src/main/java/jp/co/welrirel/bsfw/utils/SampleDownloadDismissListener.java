/*
 * When the sample-download dialog is dismissed, logs a trace entry and asks the dialog's service
 * to cancel the sample download identified by the static SampleDl.cookie.
 */
package jp.co.welrirel.bsfw.utils;

import android.content.DialogInterface;

import jp.co.welrirel.util.log.LogUtil;

class SampleDownloadDismissListener implements DialogInterface.OnDismissListener {

    final SampleDl dialog;

    SampleDownloadDismissListener(SampleDl dl) {
        super();
        this.dialog = dl;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            LogUtil.trace(SampleDl.TAG, "SAMPLE_DOWNLOAD_STARTED", "alertDialog.OnDismissListener");
            this.dialog.service.cancelSampleDownload(SampleDl.cookie);
        } catch (Exception e) {
            // A failure to cancel is logged and swallowed, so the dismissal itself still
            // completes.
            LogUtil.error(SampleDl.TAG, e,
                    "cancelSampleDownload method failed.");
        }
    }
}
