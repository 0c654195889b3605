/*
 * Starts the settings reset when OK is pressed on the confirmation dialog, but only while that
 * dialog is still showing. It launches a background ResetSettingsTask and creates the progress
 * dialog on first use. It then either shows that dialog at once or, when the activity is flagged
 * as stopping, records it as the pending dialog.
 */
package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;
import jp.co.welrirel.util.log.LogUtil;

/**
 * 実行確認ダイアログが表示された際のOKイベントリスナ。
 */
class ResetConfirmClickListener implements DialogInterface.OnClickListener {

	private final ResetActivity activity;

	/**
	 * コンストラクタ。
	 * @param activity 継続元Activityインスタンス
	 */
	ResetConfirmClickListener(final ResetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// A click that arrives after the confirmation dialog is gone starts no task.
		if ((this.activity.mDialogConfirm != null) && this.activity.mDialogConfirm.isShowing()) {
			// 初期化処理実行
			final ResetSettingsTask task = new ResetSettingsTask(this.activity);
			task.execute();

			// 処理中ダイアログを表示
			if (this.activity.mDialogProcess == null) {
				this.activity.mDialogProcess = this.activity.createProcessDialog();
			}
			// While mIsDoingStop is set, the dialog is not shown; mHasDialogToShow and the type
			// "PROCESS_DIALOG" are stored so it can be shown once the activity starts again.
			if (this.activity.mIsDoingStop) {
				this.activity.mHasDialogToShow = true;
				this.activity.mWaitingDialogType = "PROCESS_DIALOG";
				LogUtil.debug("ResetActivity", "ProcessDialog is waiting for onStart()...");
			} else {
				this.activity.mDialogProcess.show();
			}
		}
	}
}
