/*
 * Handles the close button by telling the title bar's listener, if any, and then sliding the bar
 * out, which later reports onHidden as well.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

import android.view.View;

/**
 * 閉じるボタンの処理を行うリスナ。
 */
class TitleBarCloseListener implements View.OnClickListener {

	/** タイトルバー本体への参照 */
	final TitleBarLayout titleBar;
	
	/**
	 * コンストラクタ。
	 * @param owner タイトルバーの参照
	 */
	TitleBarCloseListener(final TitleBarLayout owner) {
		titleBar = owner;
	}
	
	@Override
	public void onClick(final View view) {
		if (titleBar.eventListener != null) {
			titleBar.eventListener.onClosePressed();
		}
		titleBar.hideAnimated();
	}
}
