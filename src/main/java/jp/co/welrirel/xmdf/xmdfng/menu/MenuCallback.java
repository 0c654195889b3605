package jp.co.welrirel.xmdf.xmdfng.menu;

/**
 * 本インターフェースは、メニューの通知をホストが受信するためのものです。<br>
 *
 */
public interface MenuCallback {
	/**
	 * メニューが表示されるときに呼び出されます。
	 *
	 * @return メニューの表示許可時は true
	 */
	boolean onMenuOpened();

	/**
	 * メニューがクローズされるときに呼び出されます。
	 */
	void onMenuClosed();

	/**
	 * メニューが取り除かれた場合に呼び出されます。
	 */
	void onMenuHidden();

	/**
	 * メニュー表示の抑制状態を返します。
	 *
	 * @return メニュー表示を抑制している場合 true
	 */
	boolean isMenuBlocked();

	/**
	 * メニューの項目が選択されたときに呼び出されます。
	 *
	 * @param itemId 選択された項目
	 * @return 選択を処理した場合 true
	 */
	boolean onMenuItemSelected(int itemId);

	/**
	 * メニュー項目の準備時に呼び出されます。
	 *
	 * @param builder メニュー項目
	 * @return onBuildMenu を呼び出す場合 true
	 */
	boolean onPrepareMenu(MenuItemBuilder builder);

	/**
	 * アプリケーション独自のメニュー項目を構築します。
	 *
	 * @param builder メニュー項目
	 */
	void onBuildMenu(MenuItemBuilder builder);
}
