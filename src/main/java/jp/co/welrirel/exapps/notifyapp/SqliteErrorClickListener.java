/*
 * Restores the selected item's background when a button on the SQLite error dialog is clicked.
 */
package jp.co.welrirel.exapps.notifyapp;

import android.content.DialogInterface;

import jp.co.welrirel.util.log.LogUtil;

/**
 * SQLITE_EXCEPTIONダイアログリスナー
 */
class SqliteErrorClickListener implements DialogInterface.OnClickListener {
	
	private static final String TAG = "NotifyApp";

	final NotifyApp app;

	/*package*/ SqliteErrorClickListener(NotifyApp currentApp) {
		app = currentApp;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		LogUtil.trace(TAG, "SQLITE_EXCEPTION_DIALOG -----> onClick");
		// SqliteErrorDismissListener also calls this, so it can run twice.
		app.revertSeletedItemBg();
	}

}
