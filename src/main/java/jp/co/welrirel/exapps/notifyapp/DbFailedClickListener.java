/*
 * Restores the selected item's background when a button on the DB failure dialog is clicked.
 */
package jp.co.welrirel.exapps.notifyapp;

import android.content.DialogInterface;

import jp.co.welrirel.util.log.LogUtil;

/**
 * DB処理失敗ダイアログリスナー
 */
class DbFailedClickListener implements DialogInterface.OnClickListener {
	
	private static final String TAG = "NotifyApp";

	final NotifyApp app;

	/*package*/ DbFailedClickListener(NotifyApp currentApp) {
		app = currentApp;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		LogUtil.trace(TAG, "DB_OPERATION_FAILED_DIALOG -----> onClick");
		// The dismiss listener does the same, so the background may be reverted twice.
		app.revertSeletedItemBg();
	}

}
