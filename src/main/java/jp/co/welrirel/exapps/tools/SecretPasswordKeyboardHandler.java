/*
 * Decides whether a touch is intercepted. While either password field has focus, it calls
 * setPassword with the field code in mLastFocus and returns true; otherwise it returns false and
 * the touch is left alone.
 */
package jp.co.welrirel.exapps.tools;

import jp.co.welrirel.exapps.tools.view.InterceptTouchListener;

/**
 * タッチリスナ
 * <p>パスワード入力フィールドにフォーカスがある場合にタッチをインターセプトする
 */
class SecretPasswordKeyboardHandler implements InterceptTouchListener {

	private final SecretPasswordChangeActivity activity;

	/**
	 * コンストラクタ
	 * @param activity 継続元Activityインスタンス
	 */
	SecretPasswordKeyboardHandler(final SecretPasswordChangeActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldIntercept() {

		if (this.activity.mInputText.isFocused() || this.activity.mInputAgain.isFocused()) {
			this.activity.setPassword(this.activity.mLastFocus);
			// キーボードのフォーカスがあるときは新規パスワード入力フィールド
			// 再確認パスワードフィールドどちらかの呼び出しとする。
			// インターセプトする
			return true;
		}
		return false;
	}

}
