/*
 * Handles a click on the data-fetch error dialog. It drops the dialog from the app's mShowingDlg
 * list. Only during a version-up run does it report "tool" once, guarded by
 * mDialogButtonClickFlag.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.content.DialogInterface;

import java.lang.reflect.Array;

import jp.co.welrirel.util.log.LogUtil;

/**
 * データ取得エラーダイアログリスナー
 */
class ReceiveErrorClickListener implements DialogInterface.OnClickListener {

    private static final String TAG = "DownloadManagerBookApp";

    final DownloadManagerBookApp app;

    /*package*/ ReceiveErrorClickListener(DownloadManagerBookApp currentApp) {
        app = currentApp;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LogUtil.trace(TAG, "RECEIVE_ERROR_DIALOG -----> onClick");

        // This removal runs on every click, before and regardless of the flag check.
        app.mShowingDlg.remove(dialog);

        // Outside a version-up run nothing is saved and the flag stays false, so a later handler
        // can still act.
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
