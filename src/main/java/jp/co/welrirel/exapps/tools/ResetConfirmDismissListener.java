/*
 * Dismiss listener for the reset confirmation dialog; it holds the reset activity and checks
 * whether that activity's confirmation dialog is still showing, taking no further action.
 */
package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;

/**
 * 実行確認ダイアログが閉じられる際のイベントリスナ。
 */
class ResetConfirmDismissListener implements DialogInterface.OnDismissListener {

	private final ResetActivity activity;

	/**
	 * コンストラクタ。
	 * @param activity 継続元Activityインスタンス
	 */
	ResetConfirmDismissListener(final ResetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		if ((this.activity.mDialogConfirm != null) && this.activity.mDialogConfirm.isShowing()) {
		}
	}
}
