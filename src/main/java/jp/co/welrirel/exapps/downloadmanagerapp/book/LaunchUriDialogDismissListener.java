/*
 * Saves the login URL when the LaunchUri dialog is dismissed before its button has done so, making
 * the same "store" request as LaunchUriDialogClickListener.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.content.DialogInterface;

import java.lang.reflect.Array;

import jp.co.welrirel.util.log.LogUtil;

/**
 * LaunchUriダイアログが非表示になるイベントを受信するリスナークラスです。
 */
class LaunchUriDialogDismissListener implements DialogInterface.OnDismissListener {
    /**
     * 登録されたDownloadManagerBookApp.
     */
    final DownloadManagerBookApp app;

	/**
     * コンストラクタ
     * 
     * @param app 登録するDownloadManagerBookApp
     */
    LaunchUriDialogDismissListener(final DownloadManagerBookApp app) {
	    this.app = app;
	}

	/**
     * ダイアログ非表示のイベントを受信します。
     * 
     * @param dialog 選択されたDialogInterface
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        LogUtil.trace("DownloadManagerBookApp", "LAUNCH_URI_DIALOG -----> onDismiss");
        // The shared mDialogButtonClickFlag, which BookAppMessageHandler resets before showing the
        // dialog, keeps a click followed by a dismissal from saving twice.
        if (!app.mDialogButtonClickFlag && app.launchUri != null && !app.launchUri.equals("")) {
            app.mDialogButtonClickFlag = true;
            // The table is one row of two strings: the name "URL" and the value of launchUri.
            String[][] extras = (String[][]) Array.newInstance(String.class,
                    new int[] {1, 2});
            extras[0][0] = "URL";
            extras[0][1] = app.launchUri;
            app.saveStatusToExStatusManagerModule("store", extras);

        }
    }
}
