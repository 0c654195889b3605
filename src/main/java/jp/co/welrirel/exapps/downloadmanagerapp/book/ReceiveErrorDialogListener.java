/*
 * On a button press in the receive-error dialog, removes that dialog from the activity's
 * mShowingDlg collection and opens the download error alert. mDialogButtonClickFlag is cleared
 * first, as on the other dialog-showing paths.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.content.DialogInterface;

import jp.co.welrirel.util.log.LogUtil;

class ReceiveErrorDialogListener implements DialogInterface.OnClickListener {
    final DownloadManagerVupApp activity;

    ReceiveErrorDialogListener(DownloadManagerVupApp activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LogUtil.trace("DownloadManagerVupApp", "RECEIVE_ERROR_DIALOG -----> onClick");
        activity.mShowingDlg.remove(dialog);
        activity.mDialogButtonClickFlag = false;
        activity.showDialog(DownloadManagerVupApp.DL_ERROR_ALERT_DIALOG_ID);
    }
}
