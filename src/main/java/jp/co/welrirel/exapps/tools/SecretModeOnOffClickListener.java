/*
 * Dialog button handler for the secret mode screen that sets mSecretModeButton's checked state
 * back to the stored previous value mPreIndex.
 */
package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;

/**
 *シークレットモード設定Activityクリックリスナ.
 */
class SecretModeOnOffClickListener implements DialogInterface.OnClickListener {

	private final SecretModeOnOffActivity activity;

	/**
	 * コンストラクタ.
	 * @param activity 継続元Activity
	 */
	SecretModeOnOffClickListener(final SecretModeOnOffActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		this.activity.mSecretModeButton.setChecked(this.activity.mPreIndex);
	}
}
