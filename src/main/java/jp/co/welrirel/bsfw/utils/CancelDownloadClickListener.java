/*
 * View click handler that hides the activity's dialog, cancels its download task with interruption
 * allowed, and closes the activity, in that order.
 */
package jp.co.welrirel.bsfw.utils;

import android.view.View;

import jp.co.welrirel.util.log.LogUtil;

class CancelDownloadClickListener implements android.view.View.OnClickListener {

    final SchemeReceiverActivity activity;

    CancelDownloadClickListener(SchemeReceiverActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.hideDialog();
            activity.downloadTask.cancel(true);
            activity.closeActivity();
        } catch (Exception e) {
            // If any step throws, the steps after it are skipped; the error is logged and the
            // dialog, if present, is dismissed.
            LogUtil.error(SchemeReceiverActivity.TAG, e,
                   "cancelSampleDownload method failed.");
            if (activity.dialog != null) {
                activity.dialog.dismiss();
            }
        }
    }

}
