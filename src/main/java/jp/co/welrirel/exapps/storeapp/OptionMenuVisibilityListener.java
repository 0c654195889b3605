/*
 * Logs option menu open and close events for tracing; neither callback changes app state, and the
 * app field is never read.
 */
package jp.co.welrirel.exapps.storeapp;

import jp.co.welrirel.uiparts.optionmenu.MenuVisibilityListener;
import jp.co.welrirel.util.log.LogUtil;

class OptionMenuVisibilityListener implements MenuVisibilityListener {
	final StoreApp app;

	OptionMenuVisibilityListener(StoreApp app) {
		this.app = app;
	}

	@Override
	public void onMenuOpened() {
		LogUtil.trace("StoreApp", "OnMenuVisiableChangedListener -----> onMenuHide");
	}

	@Override
	public void onMenuClosed() {
		LogUtil.trace("StoreApp", "OnMenuVisiableChangedListener -----> onMenuShow");
	}

}
