/*
 * On dismissing the delete confirmation dialog without a confirmed button press, restores the item
 * background and reloads the list. The dialog is also removed from mShowingDlg.
 */
package jp.co.welrirel.exapps.notifyapp;

import android.content.DialogInterface;

import jp.co.welrirel.util.log.LogUtil;

/**
 * 削除前確認Dismissリスナ
 */
class DeleteDialogDismissListener implements DialogInterface.OnDismissListener {
	
	private static final String TAG = "NotifyApp";

	final NotifyApp app;

	/*package*/DeleteDialogDismissListener(NotifyApp currentApp) {
		app = currentApp;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		LogUtil.trace(TAG, "showDeleteDialog -----> onDismiss");
		// クリック可能な場合にのみ機能
        if (!app.mDialogButtonClickFlag) {
        
			// Removal happens only inside the guard; after a confirmed delete,
			// DeleteItemClickListener has already removed it.
			app.mShowingDlg.remove(dialog);
			app.revertSeletedItemBg();

			//配下のリストデータを削除をキャンセル時に再読込
			if (app.mListAdapter != null) {
				app.mListAdapter.refresh();
				LogUtil.trace(TAG, "*****EfficientAdapter.refreshData()*****");
			}
        }
	}

}
