/*
 * Handles the OK button of the secret password confirmation dialog. It resets the stored password
 * to its default through a PasswordStore built on the activity's context, then finishes the
 * activity.
 */
package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;
import jp.co.welrirel.exapps.tools.sharp.common.PasswordStore;

/**
 * シークレットパスワード確認ダイアログOKボタン押下時の処理を行うクラス.
 */
class SecretModeResetConfirmListener implements DialogInterface.OnClickListener {

	private final SecretModeResetActivity activity;

	/**
	 * コンストラクタ.
	 * @param activity 発行元Activity
	 */
	SecretModeResetConfirmListener(final SecretModeResetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// パスワードをリセットする
		final PasswordStore passwordStore = new PasswordStore(this.activity.mContext);
		passwordStore.resetToDefault();

		// The activity finishes only after resetToDefault has returned, so the reset is attempted
		// before the screen closes.
		this.activity.finish();
	}
}
