/*
 * Restores the list when the delete dialog closes without the positive button having acted: the
 * selected row's background is reverted, the adapter is refreshed and selectedID goes back to -1.
 * mDialogButtonClickFlag tells the two paths apart. DeleteDialogPositiveListener sets it, and
 * MenuItemSelectedListener clears it before showing the dialog.
 */
package jp.co.welrirel.exapps.downloadmanagerapp.book;

import android.content.DialogInterface;

import jp.co.welrirel.util.log.LogUtil;

/**
 * 削除ダイアログが非表示になるイベントを受信するリスナークラスです。
 */
class DeleteDialogDismissListener implements DialogInterface.OnDismissListener {
    /**
     * 登録されたDownloadManagerBookApp.
     */
    final DownloadManagerBookApp app;

	/**
     * コンストラクタ
     * 
     * @param app 登録するDownloadManagerBookApp
     */
    DeleteDialogDismissListener(final DownloadManagerBookApp app) {
	    this.app = app;
	}

	/**
     * ダイアログが非表示になったイベントを受信します。
     * 
     * @param dialog 選択されたDialogInterface
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        LogUtil.trace("DownloadManagerBookApp", "DELETE_DIALOG -----> onDismiss");
        if (!app.mDialogButtonClickFlag) {
            app.revertSeletedItemBg();
            if (app.listAdapter != null) {
                app.listAdapter.refreshList();
                LogUtil.trace("DownloadManagerBookApp",
                        "*****EfficientAdapter.refresh()*****");
            }
            app.selectedID = -1;
        }
    }
}
