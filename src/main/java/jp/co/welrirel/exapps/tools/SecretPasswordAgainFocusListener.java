/*
 * When the confirm-password field gains focus and focus came from the new-password field, it
 * validates the new password. It then either clears the message or clears that field and shows the
 * invalid-password message. Finally it records field 2 in mLastFocus, the shared marker the other
 * password listeners read.
 */
package jp.co.welrirel.exapps.tools;

import android.view.View;
import jp.co.welrirel.util.ResourceIds;

/**
 * <p>概要：再確認パスワード入力フィールドのフォーカス移動に着目したリスナ
 */
class SecretPasswordAgainFocusListener implements android.view.View.OnFocusChangeListener {

	private final SecretPasswordChangeActivity activity;

	/**
	 * コンストラクタ
	 * @param activity 継続元Activityインスタンス
	 */
	SecretPasswordAgainFocusListener(final SecretPasswordChangeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(final View v, final boolean hasFocus) {
		if (hasFocus) {
			// mLastFocus codes across these listeners: 0 means none, 1 the new-password field, 2
			// the confirm field; losing focus does nothing here.
			final int last = this.activity.mLastFocus;

			if (last == 1) { // 新規パスワード入力からフォーカスが移った場合
				// 入力された文字列が条件を満たすか否かのチェックを行う
				if (this.activity.checkPassword(this.activity.mInputText)) {
					// 条件を満たす場合はメッセージをクリアする
					this.activity.mMessageText.setText("");
				} else {
					// 条件を満たさない場合はコメントを表示する。
					this.activity.mInputText.setText("");
					this.activity.mMessageText.setText(this.activity.getString(ResourceIds.password_invalid_message));
				}
			}
			// This is set after the check, so the check above still sees which field focus came
			// from.
			this.activity.mLastFocus = 2; // 再確認パスワード入力フィールド
		}
	}
}
