package jp.co.welrirel.exapps.tools;

import android.view.MotionEvent;
import android.view.View;

/**
 * リストへのタッチリスナ
 * <p>リストがタッチされたらキーボードを閉じる
 */
class SecretPasswordListTouchListener implements View.OnTouchListener {

	private final SecretPasswordChangeActivity activity;

	/**
	 * コンストラクタ
	 * @param activity 継続元Activityインスタンス
	 */
	SecretPasswordListTouchListener(final SecretPasswordChangeActivity activity) {
		this.activity = activity;
	}

	/**
	 * Hides the keyboard and leaves the touch to the list.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		this.activity.closeSoftKeyboard(v);
		return false;
	}

}
