/*
 * Resets the activity's dialog and list-selection state when a dialog closes, unless the close
 * came from OK; with mIsOkClick true, mIsDialogShow and the row selection are left as they are.
 */
package jp.co.welrirel.exapps.bookshelfapp;

import android.content.DialogInterface;

/**
 * 本棚を呼び出したダイアログの非表示リスナー.
 *
 */
class ExpiredDialogDismissListener implements DialogInterface.OnDismissListener {
	final BookShelfApp activity;

	ExpiredDialogDismissListener(BookShelfApp activity) {
		this.activity = activity;
	}

	/* ダイアログを閉じた際のイベント
	 * OK押下で閉じたのでなければリスト項目の選択状態を解除
	 * @see android.content.DialogInterface.OnDismissListener#onDismiss(android.content.DialogInterface)
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		if(!activity.mIsOkClick) {
		       activity.mIsDialogShow = false;
		       activity.setListItemSelected(false);
		}
	}
}
