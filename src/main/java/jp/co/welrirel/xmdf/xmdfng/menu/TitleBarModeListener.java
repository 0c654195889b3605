/*
 * Toggles the title bar's mode between PRIMARY and SECONDARY on a click, only when a listener
 * exists and allows switching; MODE_NONE and MODE_TERTIARY are left unchanged.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

import android.view.View;

class TitleBarModeListener implements View.OnClickListener {
	
	/** タイトルバー本体への参照 */
	final TitleBarLayout titleBar;
	
	TitleBarModeListener(final TitleBarLayout owner) {
		titleBar = owner;
	}
	
	@Override
	public void onClick(final View view) {
		if (titleBar.eventListener != null && titleBar.eventListener.canSwitchMode()) {
			if (titleBar.titleView.getMenuMode() == TitleBarLayout.MODE_PRIMARY) {
				titleBar.titleView.setMenuMode(TitleBarLayout.MODE_SECONDARY);
			} else if (titleBar.titleView.getMenuMode() == TitleBarLayout.MODE_SECONDARY) {
				titleBar.titleView.setMenuMode(TitleBarLayout.MODE_PRIMARY);
			}
		}
	}
}
