/*
 * Dismisses the activity's confirm dialog on any button press, then calls confirm() on the
 * activity's pendingJsResult, whichever button was pressed.
 */
package jp.co.welrirel.exapps.cloudshelf;

import android.content.DialogInterface;

/**
 * 確認ダイアログのボタンが押された時に呼び出されるリスナ。
 */
class ConfirmDialogListener implements DialogInterface.OnClickListener{	
	private final CloudShelfActivity activity;

	/**
	 * 確認ダイアログのボタンが押された時に呼び出されるリスナのコンストラクタ。
	 * @param activity リスナの所有者
	 */
	ConfirmDialogListener(CloudShelfActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(CloudShelfActivity.DIALOG_CONFIRM);
		activity.pendingJsResult.confirm();
	}
}
