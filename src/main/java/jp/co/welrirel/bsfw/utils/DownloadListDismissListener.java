/*
 * Dismiss listener that only writes a trace entry when the download-list dialog closes; it never
 * uses the activity it holds.
 */
package jp.co.welrirel.bsfw.utils;

import android.content.DialogInterface;

import jp.co.welrirel.util.log.LogUtil;

class DownloadListDismissListener implements DialogInterface.OnDismissListener {

    final SchemeReceiverActivity activity;

    DownloadListDismissListener(SchemeReceiverActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            LogUtil.trace(SchemeReceiverActivity.TAG,
                    "GET DOWNLOAD LIST STARTED",
                    "alertDialog.OnDismissListener");
        } catch (Exception e) {
            // Exceptions from the trace call are caught and logged here, so they do not propagate
            // out of onDismiss.
            LogUtil.error(SchemeReceiverActivity.TAG, e,
                    "cancelSampleDownload method failed.");
        }
    }
}
