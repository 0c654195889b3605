/*
 * Whenever the dialog is dismissed, mButtonView's checked state is set back to mPreValue, so any
 * way of closing the dialog leaves the toggle at that value.
 */
package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;

/**
 * ダイアログの通常閉鎖リスナー
 */
class RubyDisplayDismissListener implements android.content.DialogInterface.OnDismissListener {

	private final RubyDisplay display;

	/**
	 * コンストラクタ
	 * @param display RubyDisplayクラスのインスタンス
	 */
	RubyDisplayDismissListener(final RubyDisplay display) {
		this.display = display;
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		this.display.mButtonView.setChecked(this.display.mPreValue);
	}
}
