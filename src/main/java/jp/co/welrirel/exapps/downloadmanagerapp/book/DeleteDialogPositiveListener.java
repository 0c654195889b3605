/*
 * Starts deleting the selected content when the delete dialog's positive button is pressed.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.content.DialogInterface;

import jp.co.welrirel.util.log.LogUtil;

/**
 * 削除ダイアログのPositiveボタンを選択したイベントを受信するリスナークラスです。
 */
class DeleteDialogPositiveListener implements DialogInterface.OnClickListener {
    /**
     * 登録されたDownloadManagerBookApp.
     */
    final DownloadManagerBookApp app;

	/**
     * コンストラクタ
     * 
     * @param app 登録するDownloadManagerBookApp
     */
    DeleteDialogPositiveListener(final DownloadManagerBookApp app) {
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
        LogUtil.trace("DownloadManagerBookApp", "DELETE_DIALOG -----> onClick(PositiveButton)");
        // mDialogButtonClickFlag makes the delete run once per showing of the dialog and tells
        // DeleteDialogDismissListener to leave the selection alone.
        if (!app.mDialogButtonClickFlag) {
            if (app.mSelectedItem != null) {
                app.mSelectedItem.setSelected(false);
            }
            app.revertSeletedItemBg();
            app.mDialogButtonClickFlag = true;
            // mIsDoingDelete is set before the delete, so a later status 7 in
            // BookAppMessageHandler refreshes the list; selectedID is reset only after the
            // controller has been given the id.
            app.mIsDoingDelete = true;
            app.mDownloadController.delete(app.selectedID);
            app.selectedID = -1;
        }
    }
}
