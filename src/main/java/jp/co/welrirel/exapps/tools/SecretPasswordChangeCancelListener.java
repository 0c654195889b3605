/*
 * Dialog button handler for the password change screen whose onClick does nothing, so a button
 * using it changes no state on the activity.
 */
package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;

/**
 * 何も処理しないダイアログのクリックリスナ
 */
class SecretPasswordChangeCancelListener implements android.content.DialogInterface.OnClickListener {

	private final SecretPasswordChangeActivity activity;

	/**
	 * コンストラクタ
	 * @param activity 継続元Activityのインスタンス
	 */
	SecretPasswordChangeCancelListener(final SecretPasswordChangeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
	}
}
