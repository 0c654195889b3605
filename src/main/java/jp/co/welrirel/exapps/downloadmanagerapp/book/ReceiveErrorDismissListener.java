/*
 * Does on dismiss what ReceiveErrorClickListener does on click. It removes the dialog from
 * mShowingDlg and, during a version-up run, reports "tool" once through the shared flag.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.content.DialogInterface;

import java.lang.reflect.Array;

import jp.co.welrirel.util.log.LogUtil;

/**
 * データ取得エラーダイアログ解除リスナ
 */
class ReceiveErrorDismissListener implements DialogInterface.OnDismissListener {

    private static final String TAG = "DownloadManagerBookApp";

    final DownloadManagerBookApp app;

    /*package*/ ReceiveErrorDismissListener(DownloadManagerBookApp currentApp) {
        app = currentApp;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        LogUtil.trace(TAG, "RECEIVE_ERROR_DIALOG -----> onDismiss");

        // Removal comes first, so the dialog leaves the list even when the report is skipped.
        app.mShowingDlg.remove(dialog);

        // Both conditions must hold. If the click handler already reported, this does nothing
        // beyond the removal.
        if (!app.mDialogButtonClickFlag && app.isVersionUpRunning) {
            app.mDialogButtonClickFlag = true;
            // データ取得エラーダイアログ表示中 と バージョンアップ起動後
            String[][] statusData = (String[][]) Array.newInstance(String.class, 1, 2);
            statusData[0][0] = "VerCheck";
            statusData[0][1] = "true";
            app.saveStatusToExStatusManagerModule("tool", statusData);
        }
    }

}
