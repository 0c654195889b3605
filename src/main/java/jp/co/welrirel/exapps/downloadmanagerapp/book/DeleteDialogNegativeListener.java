/*
 * Handles the delete dialog's negative button by writing a trace log only; it leaves
 * mDialogButtonClickFlag false, so a dismiss handled by DeleteDialogDismissListener still reverts
 * the selected row and resets selectedID.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.content.DialogInterface;

import jp.co.welrirel.util.log.LogUtil;

/**
 * 削除ダイアログのNegativeボタンを選択したイベントを受信するリスナークラスです。
 */
class DeleteDialogNegativeListener implements DialogInterface.OnClickListener {
    /**
     * 登録されたDownloadManagerBookApp.
     */
    final DownloadManagerBookApp app;

	/**
     * コンストラクタ
     * 
     * @param app 登録するDownloadManagerBookApp
     */
    DeleteDialogNegativeListener(final DownloadManagerBookApp app) {
	    this.app = app;
	}

	/**
     * ボタンが選択された場合に呼び出されます。
     * 
     * @param dialog 選択されたDialogInterface
     * @param which ボタンのタイプ
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        LogUtil.trace("DownloadManagerBookApp", "DELETE_DIALOG -----> onClick(NegativeButton)");
    }
}
