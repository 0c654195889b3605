/*
 * When the LaunchUri dialog's button is pressed, saves the URL held in app.launchUri to the status
 * manager module with the request "store", as a one-row table of name and value.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.content.DialogInterface;

import java.lang.reflect.Array;

import jp.co.welrirel.util.log.LogUtil;

/**
 * LaunchUriダイアログのOKボタンを選択したイベントを受信するリスナークラスです。
 */
class LaunchUriDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * 登録されたDownloadManagerBookApp.
     */
    final DownloadManagerBookApp app;

	/**
     * コンストラクタ
     * 
     * @param app 登録するDownloadManagerBookApp
     */
    LaunchUriDialogClickListener(final DownloadManagerBookApp app) {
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
        LogUtil.trace("DownloadManagerBookApp", "LAUNCH_URI_DIALOG -----> onClick");
        // Runs once per showing, because this listener and LaunchUriDialogDismissListener share
        // mDialogButtonClickFlag: whichever fires first saves, and the other does nothing. A null
        // or empty launchUri saves nothing.
        if (!app.mDialogButtonClickFlag && app.launchUri != null && !app.launchUri.equals("")) {
            app.mDialogButtonClickFlag = true;
            // Array.newInstance with dimensions {1, 2} builds a String[1][2]: one row that holds
            // the name "URL" and the address.
            String[][] extras = (String[][]) Array.newInstance(String.class,
                    new int[] {1, 2});
            extras[0][0] = "URL";
            extras[0][1] = app.launchUri;
            app.saveStatusToExStatusManagerModule("store", extras);
        }
    }
}
