/*
 * Handles the button on the response-timeout dialog that BookAppMessageHandler shows when
 * RESPONSE_TIME_OUT fires.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.content.DialogInterface;

import java.lang.reflect.Array;

import jp.co.welrirel.util.log.LogUtil;

/**
 * レスポンスタイムアウトダイアログのOKボタンを選択したイベントを受信するリスナークラスです。
 */
class ResponseTimeoutDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * 登録されたDownloadManagerBookApp.
     */
    final DownloadManagerBookApp app;

	/**
     * コンストラクタ
     * 
     * @param app 登録するDownloadManagerBookApp
     */
    ResponseTimeoutDialogClickListener(final DownloadManagerBookApp app) {
	    this.app = app;
	}

    /**
     * ボタンが選択された場合に呼び出されます。
     * 
     * @param dialog 選択されたDialogInterface
     * @param which ボタンの種類
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        LogUtil.trace("DownloadManagerBookApp", "RESPONSE_TIME_OUT_DIALOG -----> onClick");
        // During a version-up, the first click saves a "tool" request with VerCheck set to "true"
        // and sets mDialogButtonClickFlag, so later clicks take the else branch.
        if (!app.mDialogButtonClickFlag && app.isVersionUpRunning) {
            app.mDialogButtonClickFlag = true;
            String[][] extras = (String[][]) Array.newInstance(String.class,
                    new int[] {1, 2});
            extras[0][0] = "VerCheck";
            extras[0][1] = "true";
            app.saveStatusToExStatusManagerModule("tool", extras);
        } else {
            // Otherwise the wait is given up: the cancel-all controls are enabled again and
            // mIsWaitingResponse is cleared, so ServiceDownloadListener forwards callbacks again.
            app.setUsabilityForCacelAll(true);
            app.mIsWaitingResponse = false;
        }

    }
}
