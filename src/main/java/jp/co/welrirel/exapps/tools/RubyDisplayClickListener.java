/*
 * Dialog button handler that sets mButtonView's checked state back to the stored previous value
 * mPreValue.
 */
package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;

/**
 * ダイアログのクリックリスナー。<br>
 * ボタンの状態を変更前の値に戻す。
 */
class RubyDisplayClickListener implements android.content.DialogInterface.OnClickListener {

	private final RubyDisplay display;

	/**
	 * コンストラクタ
	 * @param display RubyDisplayクラスのインスタンス
	 */
	RubyDisplayClickListener(final RubyDisplay display) {
		this.display = display;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		this.display.mButtonView.setChecked(this.display.mPreValue);
	}

}
