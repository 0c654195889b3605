/*
 * When the response-wait dialog is dismissed, it either reports "tool" once during a version-up
 * run or restores the waiting state. Restoring means re-enabling cancel-all and clearing
 * mIsWaitingResponse.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.content.DialogInterface;

import java.lang.reflect.Array;

import jp.co.welrirel.util.log.LogUtil;

/**
 * 応答待ちstartダイアログ解除リスナ
 */
class ResponseTimeOutDismissListener implements DialogInterface.OnDismissListener {

    private static final String TAG = "DownloadManagerBookApp";

    final DownloadManagerBookApp app;

    /*package*/ ResponseTimeOutDismissListener(DownloadManagerBookApp currentApp) {
        app = currentApp;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        LogUtil.trace(TAG, "RESPONSE_TIME_OUT_DIALOG -----> onDismiss");

        // ダイアログを閉じた後の処理
        if(!app.mDialogButtonClickFlag && app.isVersionUpRunning){
            // The flag is set before saving so that no other handler checking it reports again.
            app.mDialogButtonClickFlag = true;
            // バージョンアップ起動後
            String[][] statusData = (String[][]) Array.newInstance(String.class, 1, 2);
            statusData[0][0] = "VerCheck";
            statusData[0][1] = "true";
            app.saveStatusToExStatusManagerModule("tool", statusData);
        } else {
            // This runs whenever the report above does not, including when the flag was already
            // set, so cancel-all is re-enabled in every such case.
            app.setUsabilityForCacelAll(true);
            app.mIsWaitingResponse = false;
        }

    }

}
