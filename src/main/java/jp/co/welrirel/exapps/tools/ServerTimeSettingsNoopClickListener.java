/*
 * Click handler for server time settings dialogs whose onClick does nothing, so a button using it
 * causes no change to the activity's state.
 */
package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;

/**
 * <p>処理なし</p>
 * クラスを生成する
 *
 */
class ServerTimeSettingsNoopClickListener implements DialogInterface.OnClickListener {

	@SuppressWarnings("unused")
	private final ServerTimeSettings settings;

	/**
	 * <p>処理なし</p>
	 * クラスを生成する
	 *
	 * @param settings Activity
	 */
	ServerTimeSettingsNoopClickListener(final ServerTimeSettings settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {}
}
