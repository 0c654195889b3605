/*
 * On dismissing the DB failure dialog, restores the selected item's background and reloads the
 * list. After a failed delete, the list then shows what the store still holds.
 */
package jp.co.welrirel.exapps.notifyapp;

import android.content.DialogInterface;

import jp.co.welrirel.util.log.LogUtil;

/**
 * DB処理失敗Dismissリスナ
 */
class DbFailedDismissListener implements DialogInterface.OnDismissListener {
	
	private static final String TAG = "NotifyApp";

	final NotifyApp app;

	/*package*/ DbFailedDismissListener(NotifyApp currentApp) {
		app = currentApp;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		LogUtil.trace(TAG, "DB_OPERATION_FAILED_DIALOG -----> onDismiss");
		app.revertSeletedItemBg();
		
		//配下のリストデータを削除失敗時に再読込
		if (app.mListAdapter != null) {
			// Skipped when no adapter exists yet.
			app.mListAdapter.refresh();
			LogUtil.trace(TAG, "*****EfficientAdapter.refreshData()*****");
		}
	}

}
