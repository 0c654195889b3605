/*
 * Dialog button handler that dismisses the activity's progress dialog when one exists and is
 * showing; the checks make a click do nothing when no progress dialog is up.
 */
package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;

/**
 * <p>処理中ダイアログを閉じるクリックリスナ</p>
 * クラスを生成する
 *
 */
class ServerTimeSettingsProcessClickListener implements DialogInterface.OnClickListener {

	private final ServerTimeSettings settings;

	/**
	 * <p>処理中ダイアログを閉じるクリックリスナ</p>
	 * クラスを生成する
	 *
	 * @param settings Activity
	 */
	ServerTimeSettingsProcessClickListener(final ServerTimeSettings settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		if ((this.settings.mDialogProcess != null)
				&& this.settings.mDialogProcess.isShowing()) {
			this.settings.mDialogProcess.dismiss();
		}
	}
}
