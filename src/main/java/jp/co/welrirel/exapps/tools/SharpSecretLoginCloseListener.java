/*
 * Finishes the login activity when the dialog button is pressed, without setting any result in
 * this handler.
 */
package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;

/**
 * <p>5回失敗した場合閉じるを促すダイアログにリスナーを実装
 */
class SharpSecretLoginCloseListener implements DialogInterface.OnClickListener {

	private final SharpSecretLogin login;

	/**
	 * コンストラクタ
	 * @param login SharpSecretLoginインスタンス
	 */
	SharpSecretLoginCloseListener(final SharpSecretLogin login) {
		this.login = login;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		this.login.finish();
	}

}
