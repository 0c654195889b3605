/*
 * Handles an Enter key-up in the new-password field. An invalid new password clears the field,
 * closes the keyboard, moves focus to the message view, resets mLastFocus and shows the invalid
 * message. If both fields pass, comparePassword runs with the same cleanup; if only the new one
 * passes, the message is cleared and the event is not consumed.
 */
package jp.co.welrirel.exapps.tools;

import android.view.KeyEvent;
import android.view.View;
import jp.co.welrirel.util.ResourceIds;

/**
 *	入力テキスト上でのEnter keyイベントの発生を処理する。
 */
class SecretPasswordEnterKeyListener implements android.view.View.OnKeyListener {

	private final SecretPasswordChangeActivity activity;

	/**
	 * コンストラクタ
	 * @param activity 継続元Activityインスタンス
	 */
	SecretPasswordEnterKeyListener(final SecretPasswordChangeActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
		final int code = event.getKeyCode();
		final int action = event.getAction();
		if ((code == KeyEvent.KEYCODE_ENTER) && (action == KeyEvent.ACTION_UP)) {
			// 入力された文字列が条件を満たすか否かのチェックを行う
			if (!this.activity.checkPassword(this.activity.mInputText)) {
				this.activity.mInputText.setText("");
				this.activity.closeSoftKeyboard(v);
				// With focus on the message view, neither password field is focused, so the
				// keyboard handler stops intercepting touches.
				this.activity.mMessageText.requestFocus();
				this.activity.mLastFocus = 0;
				this.activity.mMessageText.setText(this.activity.getString(ResourceIds.password_invalid_message));
				// Returning true consumes the Enter so the field does nothing further with it.
				return true;
			}
			// 再確認パスワードに入力された文字列が条件を満たすか否かのチェックを行う
			if (!this.activity.checkPassword(this.activity.mInputAgain)) {
				// 条件を満たさない場合は下でメッセージをクリアする
			} else {
				// あっている場合はパスワード一致チェックを行う
				this.activity.comparePassword();
				// キーボードを閉じる。
				this.activity.closeSoftKeyboard(v);
				this.activity.mMessageText.requestFocus();
				this.activity.mLastFocus = 0;
				// Consumed as well, after the comparison and the same keyboard and focus cleanup
				// as the invalid case.
				return true;
			}
			// メッセージをクリアする
			this.activity.mMessageText.setText("");
		}
		return false;
	}
}
