package jp.co.welrirel.exapps.bookshelfapp;

import jp.co.welrirel.uiparts.optionmenu.MenuVisibilityListener;

/**
 * オプションメニュー状態遷移リスナー.
 *
 */
class OptionMenuShowListener implements MenuVisibilityListener {
	final BookShelfApp app;

	OptionMenuShowListener(BookShelfApp app) {
		this.app = app;
	}

	/* オプションメニューが開いた際のイベント.
	 * リスト項目の活性化解除
	 * @see jp.co.welrirel.uiparts.optionmenu.MenuVisibilityListener#onMenuOpened()
	 */
	@Override
	public void onMenuOpened() {
		// The flag is false while the menu is open; ListItemSelectedListener only records a selection
		// when it is false.
		app.mIsMenuShow = false;
		app.setListItemSelected(false);
	}

	/* オプションメニューが閉じた際のイベント.
	 * ソフトキーボード表示中なら非表示
	 * リスト項目の活性化
	 * @see jp.co.welrirel.uiparts.optionmenu.MenuVisibilityListener#onMenuClosed()
	 */
	@Override
	public void onMenuClosed() {
		app.mIsMenuShow = true;
		// A keyboard state of 1 means the search field's soft input is hidden when the menu
		// closes.
		if (app.mSoftKeyBoardState == 1) {
			app.mImm.hideSoftInputFromWindow(
					app.mSearchText.getWindowToken(), 0);
		}
		app.setListItemSelected(true);
	}
}
