/*
 * Forwards menu-button clicks to TitleBarLayout.handleMenu, which asks the listener or hides the
 * bar; the result is ignored.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

import android.view.View;

/**
 * メニューボタンが押された際に呼び出されるリスナ。
 */
class TitleBarMenuListener implements View.OnClickListener {

	/** タイトルバー本体への参照 */
	final TitleBarLayout titleBar;
	
	/**
	 * コンストラクタ。
	 * @param owner タイトルバーへの参照
	 */
	TitleBarMenuListener(final TitleBarLayout owner) {
		titleBar = owner;
	}
	
	@Override
	public void onClick(final View view) {
		titleBar.handleMenu();
	}
}
