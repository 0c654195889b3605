/*
 * Makes the same one-time status report as BindTimeOutClickListener, but when the bind time-out
 * dialog is dismissed. Both share the app's mDialogButtonClickFlag, so whichever runs first
 * decides the report.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.content.DialogInterface;

import java.lang.reflect.Array;

import jp.co.welrirel.util.log.LogUtil;

/**
 * バインドstartダイアログ解除リスナ（タイムアウト）
 */
class BindTimeOutDismissListener implements DialogInterface.OnDismissListener {

    private static final String TAG = "DownloadManagerBookApp";

    final DownloadManagerBookApp app;

    /*package*/ BindTimeOutDismissListener(DownloadManagerBookApp currentApp) {
        app = currentApp;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        LogUtil.trace(TAG, "BIND_TIME_OUT_DIALOG -----> onDismiss");
        // If a click handler already set the flag, dismissing the dialog reports nothing more.
        if (!app.mDialogButtonClickFlag) {
            app.mDialogButtonClickFlag = true;
            // The state is "tool" with {"VerCheck","true"} during a version-up run, or "back" with
            // null data otherwise.
            if (app.isVersionUpRunning) {
                // バインドダイアログ表示中 と バージョンアップ起動後
                String[][] statusData = (String[][]) Array.newInstance(String.class, 1, 2);
                statusData[0][0] = "VerCheck";
                statusData[0][1] = "true";
                app.saveStatusToExStatusManagerModule("tool", statusData);
            } else { // 通常起動
                app.saveStatusToExStatusManagerModule("back", null);
            }
        }

    }

}
