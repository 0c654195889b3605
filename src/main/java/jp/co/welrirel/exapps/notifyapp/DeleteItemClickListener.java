/*
 * Deletes one notification when the delete dialog's OK is clicked. It maps the list position to an
 * adapter index and deletes the entry through InformationStore. On success it removes the row; on
 * failure it shows an error dialog. mDialogButtonClickFlag limits this to one delete per dialog.
 */
package jp.co.welrirel.exapps.notifyapp;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteFullException;

import jp.co.welrirel.bsfw.cmc.content.InformationStore;
import jp.co.welrirel.bsfw.cmc.content.LibraryEntry;
import jp.co.welrirel.util.log.LogUtil;

/**
 * 削除ボタンのクリックリスナ
 */
class DeleteItemClickListener implements DialogInterface.OnClickListener {
	
	private static final String TAG = "NotifyApp";

	final NotifyApp app;
	/**
	 * A list position, where row 0 is a fixed top row, so the notification index is position minus
	 * 1.
	 */
	final int position;

	/*package*/DeleteItemClickListener(NotifyApp currentApp, int i_position) {
		app = currentApp;
		position = i_position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		LogUtil.trace(TAG, "showDeleteDialog -----> notify_app_btn_ok.onClick");
		
		// Removed from mShowingDlg before the flag check, so this happens even on a repeated
		// click.
		app.mShowingDlg.remove(dialog);
		
		// クリック可能な場合にのみ機能
        if (!app.mDialogButtonClickFlag) {
            // Setting the flag first makes a second click do nothing. DeleteDialogDismissListener
            // also checks this flag and then skips its work.
            app.mDialogButtonClickFlag = true;
            
			// 選択位置の配列番号取得（先頭の固定行を除く）
			int itemNum = position - 1;
			
			// Example: position 3 gives index 2, valid when there are at least 3 notifications.
			// Position 0 gives -1, and nothing is deleted.
			if (itemNum >= 0 && 
					itemNum <= app.mListAdapter.notifications.size() - 1) {
				// 削除コンテンツ取得
				LibraryEntry item = (LibraryEntry) app.mListAdapter.notifications.get(itemNum);
				
				// DB削除
				boolean result = false;
				try {
					// A thrown exception leaves result false.
					result = InformationStore.deleteInformation(app, item);
				} catch (SQLiteFullException e) {
					// ストレージ不足の場合
					LogUtil.error(TAG, e, new Object[]{ "KJFInformationTableAccess.deleteInformation SQLiteFullException:", e });
					// When storage is full, the SQLite error dialog is shown and the method
					// returns, skipping the result log and the failure dialog.
					app.showDialog(NotifyApp.SQLITE_EXCEPTION_DIALOG_ID);
					return;
				} catch (Exception e) {
					// Any other exception counts as a failed delete and leads to the DB failure
					// dialog.
					LogUtil.error(TAG, e, new Object[]{ "KJFInformationTableAccess.deleteInformation Exception:", e });
					result = false;
				}
				
				//成功失敗に関わらずログを出す
				if (item != null) {
					LogUtil.debug(TAG, "KJFInformationTableAccess.deleteInformation item = ", item.getId(), "return value = ", result);
				}
				if (result) {
					// 成功したら、アイテム背景復帰、リストアダプタから削除
					app.revertSeletedItemBg();
					// The adapter is given the list position, not the index used for the lookup
					// above.
					app.mListAdapter.removeItem(position);
				} else {
					
					// 失敗したら失敗ダイアログ表示
					app.showDialog(NotifyApp.DB_OPERATION_FAILED_DIALOG_ID);
					
				}
			}
		}
	}

}
