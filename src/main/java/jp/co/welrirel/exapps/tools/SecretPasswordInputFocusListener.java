/*
 * Mirrors the confirm-field focus listener. When the new-password field gains focus after the
 * confirm field (mLastFocus 2), the confirm field is validated. Success clears the message;
 * failure clears that field and shows the invalid message. mLastFocus then becomes 1.
 */
package jp.co.welrirel.exapps.tools;

import android.view.View;
import jp.co.welrirel.util.ResourceIds;

/**
 * 新規パスワード入力フィールドへのフォーカス移動に着目したリスナ
 */
class SecretPasswordInputFocusListener implements android.view.View.OnFocusChangeListener {

	private final SecretPasswordChangeActivity activity;

	/**
	 * コンストラクタ
	 * @param activity 継続元Activityインスタンス
	 */
	SecretPasswordInputFocusListener(final SecretPasswordChangeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(final View v, final boolean hasFocus) {
		if (hasFocus) {
			final int last = this.activity.mLastFocus;
			if (last == 2) { // 再確認パスワード入力からフォーカスが移った場合
				// 入力された文字列が条件を満たすか否かのチェックを行う
				if (this.activity.checkPassword(this.activity.mInputAgain)) {
					// 条件を満たす場合はメッセージをクリアする
					this.activity.mMessageText.setText("");
				} else {
					this.activity.mInputAgain.setText("");
					this.activity.mMessageText.setText(this.activity.getString(ResourceIds.password_invalid_message));
				}
			}

			// This is recorded after the check, so the branch above still reads the previous field
			// code.
			this.activity.mLastFocus = 1; // 新規パスワード入力フィールド

		}
	}
}
