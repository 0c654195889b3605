/*
 * Puts the sync-time dropdown involved in the dialog back to its stored selection. mParent is
 * compared by reference with the two spinners; the match is reset to mServerTime1 or mServerTime2.
 * Any other mParent changes nothing.
 */
package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;

/**
 * 同期時刻の設定ドロップダウンの選択を元に戻すクリックリスナ
 */
class ServerTimeSettingsSpinnerClickListener implements DialogInterface.OnClickListener {

	private final ServerTimeSettings settings;

	/**
	 * コンストラクタ.
	 * @param settings ServerTimeSettings
	 */
	ServerTimeSettingsSpinnerClickListener(final ServerTimeSettings settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		if (this.settings.mParent == this.settings.mSyncTimeSpinner1) {
			this.settings.mSyncTimeSpinner1.setSelection(this.settings.mServerTime1);
		} else if (this.settings.mParent == this.settings.mSyncTimeSpinner2) {
			this.settings.mSyncTimeSpinner2.setSelection(this.settings.mServerTime2);
		}
	}
}
