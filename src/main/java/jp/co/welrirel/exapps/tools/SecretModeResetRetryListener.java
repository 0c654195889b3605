/*
 * Lets the user retry password entry: the dialog button clears mPassword and moves focus to
 * mNoteTextView, leaving the activity open.
 */
package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;

/**
 * パスワード入力をやり直すダイアログのクリックリスナ.
 */
class SecretModeResetRetryListener implements DialogInterface.OnClickListener {

	private final SecretModeResetActivity activity;

	/**
	 * コンストラクタ.
	 * @param activity 発行元Activity
	 */
	SecretModeResetRetryListener(final SecretModeResetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		this.activity.mPassword.setText("");
		this.activity.mNoteTextView.requestFocus();
	}
}
