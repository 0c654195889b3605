/*
 * Dialog button handler for the login screen that starts the secret mode reset activity; it does
 * not finish the login activity itself.
 */
package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;

/**
 * <p>5回失敗した場合リセットを促すダイアログにリスナーを実装
 */
class SharpSecretLoginResetListener implements DialogInterface.OnClickListener {

	private final SharpSecretLogin login;

	/**
	 * コンストラクタ
	 * @param login SharpSecretLoginインスタンス
	 */
	SharpSecretLoginResetListener(final SharpSecretLogin login) {
		this.login = login;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		this.login.startSecretModeResetActivity();
	}

}
