/*
 * On dismissing the SQLite error dialog, which DeleteItemClickListener shows when storage is full,
 * restores the item background. It also reloads the list data through the adapter.
 */
package jp.co.welrirel.exapps.notifyapp;

import android.content.DialogInterface;

import jp.co.welrirel.util.log.LogUtil;

/**
 * SQLITE_EXCEPTIONダイアログListener
 */
class SqliteErrorDismissListener implements DialogInterface.OnDismissListener {
	
	private static final String TAG = "NotifyApp";

	final NotifyApp app;

	/*package*/ SqliteErrorDismissListener(NotifyApp currentApp) {
		app = currentApp;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		LogUtil.trace(TAG, "SQLITE_EXCEPTION_DIALOG -----> onDismiss");
		app.revertSeletedItemBg();
		
		//配下のリストデータをSQLITE例外時に再読込
		if (app.mListAdapter != null) {
			// Skipped when no adapter exists; otherwise the list is reloaded to match the store
			// after the failed operation.
			app.mListAdapter.refresh();
			LogUtil.trace(TAG, "*****EfficientAdapter.refreshData()*****");
		}
	}

}
