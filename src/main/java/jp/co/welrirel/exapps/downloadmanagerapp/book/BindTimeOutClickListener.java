/*
 * Reports a status to ExStatusManagerModule when a button on the bind time-out dialog is clicked.
 * The app's shared mDialogButtonClickFlag makes this a one-time report. Any later click, or any
 * other handler that checks the same flag, such as BindTimeOutDismissListener, then does nothing.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.content.DialogInterface;

import java.lang.reflect.Array;

import jp.co.welrirel.util.log.LogUtil;

/**
 * バインドstartダイアログリスナー（タイムアウト）
 */
class BindTimeOutClickListener implements DialogInterface.OnClickListener {

    private static final String TAG = "DownloadManagerBookApp";

    final DownloadManagerBookApp app;

    /*package*/ BindTimeOutClickListener(DownloadManagerBookApp currentApp) {
        app = currentApp;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LogUtil.trace(TAG, "BIND_TIME_OUT_DIALOG -----> onClick");
        // The flag is set before saving, so only the first handler to get here reports a status.
        if (!app.mDialogButtonClickFlag) {
            app.mDialogButtonClickFlag = true;
            // During a version-up run the state "tool" is saved with one row {"VerCheck","true"};
            // otherwise "back" is saved with no data.
            if (app.isVersionUpRunning) {
                // バインドダイアログ表示中 と バージョンアップ起動後
                String[][] statusData = (String[][]) Array.newInstance(String.class, 1, 2);
                statusData[0][0] = "VerCheck";
                statusData[0][1] = "true";
                app.saveStatusToExStatusManagerModule("tool", statusData);
            } else {
                app.saveStatusToExStatusManagerModule("back", null);
            }
        }
    }

}
