/*
 * On dialog dismissal, puts the sync-time dropdown named by mParent back to its stored selection.
 * mParent is compared by reference, and mServerTime1 or mServerTime2 is restored; any other
 * mParent changes nothing.
 */
package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;

/**
 * 同期時刻の設定ドロップダウンの選択を元に戻すDismissリスナ
 */
class ServerTimeSettingsSpinnerDismissListener implements DialogInterface.OnDismissListener {

	private final ServerTimeSettings settings;

	/**
	 * コンストラクタ.
	 * @param settings ServerTimeSettings
	 */
	ServerTimeSettingsSpinnerDismissListener(final ServerTimeSettings settings) {
		this.settings = settings;
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		if (this.settings.mParent == this.settings.mSyncTimeSpinner1) {
			this.settings.mSyncTimeSpinner1.setSelection(this.settings.mServerTime1);
		} else if (this.settings.mParent == this.settings.mSyncTimeSpinner2) {
			this.settings.mSyncTimeSpinner2.setSelection(this.settings.mServerTime2);
		}
	}
}
