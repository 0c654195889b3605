/*
 * Cancel-button handler for the progress dialog: it removes that dialog and calls
 * setProcessing(true) on the activity.
 */
package jp.co.welrirel.exapps.cloudshelf;

import android.content.DialogInterface;

import jp.co.welrirel.util.log.LogUtil;

class ProgressCancelListener implements DialogInterface.OnClickListener {
    final CloudShelfActivity activity;

    ProgressCancelListener(final CloudShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LogUtil.trace("CloudShelfActivity", "progress dialog onClick: cancel");
        // removeDialog also drops the managed dialog instance, so the next showDialog builds it
        // anew.
        activity.removeDialog(CloudShelfActivity.DIALOG_PROGRESS);
        activity.setProcessing(true);
    }
}
