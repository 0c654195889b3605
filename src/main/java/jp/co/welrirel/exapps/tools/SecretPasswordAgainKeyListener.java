/*
 * Handles Enter in the confirm-password field, acting only on the key-up so each press triggers
 * once. It validates the confirm field first, clearing it and showing the invalid message on
 * failure. If that passes it validates the new field, and calls comparePassword only when both
 * pass. Every Enter closes the keyboard and resets mLastFocus to 0.
 */
package jp.co.welrirel.exapps.tools;

import android.view.KeyEvent;
import android.view.View;
import jp.co.welrirel.util.ResourceIds;

/**
 * 再確認パスワードフィールド上でのEnter keyイベントの発生を処理する。
 */
class SecretPasswordAgainKeyListener implements android.view.View.OnKeyListener {

	private final SecretPasswordChangeActivity activity;

	/**
	 * コンストラクタ
	 * @param activity 継続元Activityインスタンス
	 */
	SecretPasswordAgainKeyListener(final SecretPasswordChangeActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
		final int code = event.getKeyCode();
		final int action = event.getAction();
		if ((code == KeyEvent.KEYCODE_ENTER) && (action == KeyEvent.ACTION_UP)) {

			// 再確認パスワードに入力された文字列が条件を満たすか否かのチェックを行う
			if (!this.activity.checkPassword(this.activity.mInputAgain)) {
				// 条件を満たさない場合はコメントを表示する。
				this.activity.mInputAgain.setText("");
				this.activity.mMessageText.setText(this.activity.getString(ResourceIds.password_invalid_message));
			} else {
				// あっている場合は新規パスワード入力フィールドの状態を調べる
				if (!this.activity.checkPassword(this.activity.mInputText)) {
					// 新規パスワードが不正な場合は
					// メッセージをクリアする
					this.activity.mMessageText.setText("");
				} else {
					this.activity.comparePassword();
				}
			}
			// キーボードを閉じる。
			this.activity.closeSoftKeyboard(v);
			this.activity.mLastFocus = 0;
			// Both paths return false, so the key event continues to default handling.
			return false;
		}
		return false;
	}
}
