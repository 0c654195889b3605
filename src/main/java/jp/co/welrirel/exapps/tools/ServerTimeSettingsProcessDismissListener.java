/*
 * When the dialog this is attached to is dismissed, it also dismisses the activity's progress
 * dialog if that exists and is still showing, so closing one closes the other.
 */
package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;

/**
 * <p>ダイアログが閉じられた場合に処理中ダイアログを閉じる</p>
 * クラスを生成する
 *
 */
class ServerTimeSettingsProcessDismissListener implements DialogInterface.OnDismissListener {

	private final ServerTimeSettings settings;

	/**
	 * <p>ダイアログが閉じられた場合に処理中ダイアログを閉じる</p>
	 * クラスを生成する
	 *
	 * @param settings Activity
	 */
	ServerTimeSettingsProcessDismissListener(final ServerTimeSettings settings) {
		this.settings = settings;
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		if ((this.settings.mDialogProcess != null)
				&& this.settings.mDialogProcess.isShowing()) {
			this.settings.mDialogProcess.dismiss();
		}
	}

}
