/*
 * Checks the typed password when the OK button is clicked. A match closes the keyboard, sets
 * RESULT_OK and finishes. A mismatch increments mFailedAttempts: on the fifth failure the counter
 * is reset and a timeout dialog appears; otherwise an error message is shown and the input is
 * cleared.
 */
package jp.co.welrirel.exapps.tools;

import android.app.Activity;
import android.view.View;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * <p>クリックリスナ
 */
class SharpSecretLoginOkClickListener implements View.OnClickListener {

	private final SharpSecretLogin login;

	/**
	 * コンストラクタ.
	 * @param login 継続元Activity
	 */
	SharpSecretLoginOkClickListener(final SharpSecretLogin login) {
		this.login = login;
	}

	@Override
	public void onClick(final View v) {
		// Clicks from any view other than mOkButton are ignored.
		if (v == this.login.mOkButton) {
			// 入力された文字が認証先と一致するかの判定
			if (this.login.mToolUtils.checkPassword(this.login.mInputText.getText().toString())) {

				// キーボードを閉じる。
				this.login.closeSoftKeyboard(v);

				// 結果OKを設定して終了する
				this.login.setResult(Activity.RESULT_OK);
				this.login.finish();
			} else {
				// 失敗をカウント
				this.login.mFailedAttempts++;

				// 失敗回数をチェック
				if (this.login.mFailedAttempts >= 5) {
					// For example, a count going from 4 to 5 reaches the limit; it is reset to 0
					// so later attempts count from zero again.
					LogUtil.debug("SharpSecretLogin", "Checking lock number NG 5 times");
					// 失敗回数を初期化
					this.login.mFailedAttempts = 0;
					// ダイアログを表示
					this.login.showTimeoutDialog();
				} else {
					// 失敗メッセージを表示
					this.login.mInstructions.setText(this.login.getString(ResourceIds.login_password_error));

					// 入力欄をクリア
					this.login.mInputText.setText("");
				}
			}
		}
	}
}
