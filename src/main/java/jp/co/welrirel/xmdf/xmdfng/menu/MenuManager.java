package jp.co.welrirel.xmdf.xmdfng.menu;

import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * 本クラスは、メニューの表示制御を MenuPresenter へ仲介するクラスです。<br>
 * <br>
 * 本クラスは、シングルトンデザインパターンを採用しています。<br>
 * 本クラスのインスタンス取得は以下の通りです。<br>
 * <br>
 * <code>MenuManager menuManager = MenuManager.getInstance();</code><br>
 */
public class MenuManager implements MenuConstants {
	/**
	 * Equal to Integer.MAX_VALUE.
	 */
	public static final int MAX_VALUE = 2147483647;

	/**
	 * シングルトン生成用のインスタンス
	 */
	private static MenuManager instance;

	private MenuManager() {
	}

	/**
	 * 本クラスのインスタンスを取得します。<br>
	 * 本クラスは、シングルトンデザインパターンを採用しているため、
	 * インスタンスについてはこちらのメソッド経由で取得してください。<br>
	 * <br>
	 * <div class="special reference">
	 * <div class="label">使用例</div><br>
	 *
	 * <code><pre>
	 * MenuManager menuManager = MenuManager.getInstance();
	 * </pre></code></div>
	 *
	 * @return MenuManager クラスのインスタンス
	 */
	static public MenuManager getInstance() {
		// Lazy creation is not synchronized, so it assumes access from a single thread such as the
		// UI thread.
		if (instance == null) {
			instance = new MenuManager();
		}
		return instance;
	}

	/**
	 * タッチ操作のディテクターを登録します。<br>
	 * <br>
	 * <div class="special reference">
	 * <div class="label">使用例</div><br>
	 *
	 * <code><pre>
	 * MenuManager.getInstance().registerGestureDetector(gestureDetector);
	 * </pre></code></div>
	 *
	 * @param detector 登録する MenuGestureDetector クラスのインスタンス
	 */
	void registerGestureDetector(MenuGestureDetector detector) {
		// Every call is a no-op while no presenter is set, which covers before construction and
		// after releaseMenu.
		if (presenter != null) {
			presenter.addGesture(detector);
		}
	}

	/**
	 * タッチ操作のディテクターを削除します。<br>
	 * <br>
	 * <div class="special reference">
	 * <div class="label">使用例</div><br>
	 *
	 * <code><pre>
	 * MenuManager.getInstance().unregisterGestureDetector(
	 *         mGestureDetector, true);
	 * </pre></code></div>
	 *
	 * @param detector 削除する MenuGestureDetector クラスのインスタンス
	 * @param menuInvoked タップが処理された場合 true
	 */
	void unregisterGestureDetector(MenuGestureDetector detector, boolean menuInvoked) {
		if (presenter != null) {
			presenter.removeGesture(detector, menuInvoked);
		}
	}

	/**
	 * 現在メニューの表示を抑止しているかどうかを返します。<br>
	 *
	 * @return メニューの表示抑止中の場合 true
	 */
	final boolean isBlockedByHost() {
		return (presenter != null) ? presenter.isHostBlocking() : false;
	}

	/**
	 * メニューの表示モードを設定します。<br>
	 * <br>
	 * <div class="special reference">
	 * <div class="label">使用例</div><br>
	 *
	 * <code><pre>
	 * mMenuManager.setMenuMode(MenuPresenter.MODE_MAIN);
	 * </pre></code></div>
	 *
	 * @param mode 表示モード
	 */
	public void setMenuMode(int mode) {
		if (presenter != null) {
			presenter.setMenuMode(mode);
		}
	}

	/**
	 * 指定座標にアイコンを表示します。<br>
	 * <br>
	 * <div class="special reference">
	 * <div class="label">使用例</div><br>
	 *
	 * <code><pre>
	 * mMenuManager.showMenu(point.x, point.y, selectionListener);
	 * </pre></code></div>
	 *
	 * @param x 画面の X 座標
	 * @param y 画面の Y 座標
	 * @param selectionListener アイコン操作通知用リスナー
	 */
	public void showMenu(int x, int y, ShortcutIconListener selectionListener) {
		if (presenter != null) {
			presenter.show(x, y, selectionListener);
		}
	}

	/**
	 * 指定された矩形の周りにアイコンを表示します。<br>
	 * <br>
	 * <div class="special reference">
	 * <div class="label">使用例</div><br>
	 *
	 * <code><pre>
	 * mMenuManager.showMenuAtRect(rc, selectionListener);
	 * </pre></code></div>
	 *
	 * @param rc 表示位置となる矩形
	 * @param selectionListener アイコン操作通知用リスナー
	 */
	public void showMenuAtRect(Rect rc, ShortcutIconListener selectionListener) {
		this.showMenuAtRectWithOptions(rc, null, selectionListener);
	}

	/**
	 * 表示オプションを指定して、指定された矩形の周りにアイコンを表示します。<br>
	 *
	 * @param rc 表示位置となる矩形
	 * @param options 表示オプション。null可
	 * @param selectionListener アイコン操作通知用リスナー
	 */
	public void showMenuAtRectWithOptions(Rect rc,
	        ShortcutIconConfig options, ShortcutIconListener selectionListener) {
		if (presenter != null) {
			presenter.showAtRectWithOptions(rc, options, selectionListener);
		}
	}

	/**
	 * タッチイベントの位置にアイコンを表示します。<br>
	 *
	 * @param motionEvent タッチイベント
	 * @param selectionListener アイコン操作通知用リスナー
	 */
	public void handleMenuTouch(MotionEvent motionEvent, ShortcutIconListener selectionListener) {
		if (presenter != null) {
			presenter.handleTouch(motionEvent, selectionListener);
		}
	}
	/**
	 * Set by the MenuPresenter constructor and cleared by that presenter's releaseMenu; only one
	 * presenter is held at a time.
	 */
	MenuPresenter presenter;

	void setPresenter(MenuPresenter presenter) {
		this.presenter = presenter;
	}

	/**
	 * メニューの状態通知リスナーを設定します。
	 *
	 * @param listener 設定する MenuStateListener クラスのインスタンス
	 */
	public void setMenuListener(MenuStateListener listener) {
		if (presenter != null) {
			presenter.setMenuListener(listener);
		}
	}

	/**
	 * メニューの表示を要求します。<br>
	 *
	 * @param show true の場合は自動表示の設定に従って表示します
	 */
	public void setOptionMenuShown(boolean show) {
		if (presenter != null) {
			// true requests with MENU_SEARCH, which honors the auto-show setting; false uses
			// MENU_EXTRA, which shows whatever that setting is.
			presenter.applyAutoHide(show
			        ? MenuConstants.MENU_SEARCH : MenuConstants.MENU_EXTRA);
		}
	}

	/**
	 * メニューの切替ボタンの表示/非表示を設定します。<br>
	 * <br>
	 * <div class="special reference">
	 * <div class="label">使用例</div><br>
	 *
	 * <code><pre>
	 * MenuManager.getInstance().setTouchEnabled(true);
	 * </pre></code></div>
	 *
	 * @param enabled 切替ボタンを表示する場合は true
	 */
	public void setTouchEnabled(boolean enabled) {
		if (presenter != null) {
			// Despite the name, this changes only the visibility of the switch button, not touch
			// handling.
			presenter.setExchangeVisible(enabled);
		}
	}

	/**
	 * 現在メニューが表示中かどうかを取得します。<br>
	 * <br>
	 * <div class="special reference">
	 * <div class="label">使用例</div><br>
	 *
	 * <code><pre>
	 * MenuManager.getInstance().isMenuOpen();
	 * </pre></code></div>
	 *
	 * @return メニューが表示中の場合は true
	 */
	public boolean isMenuOpen() {
		return (presenter != null) ? presenter.isMenuVisible() : false;
	}

	/**
	 * メニューを非表示にします。<br>
	 * <br>
	 * <div class="special reference">
	 * <div class="label">使用例</div><br>
	 *
	 * <code><pre>
	 * mMenuManager.dismissMenu();
	 * </pre></code></div>
	 *
	 */
	public void dismissMenu() {
		if (presenter != null) {
			presenter.hideMenu();
		}
	}

	/**
	 * タップによるメニューの表示を抑止します。<br>
	 * <div class="special reference">
	 * <div class="label">使用例</div>
	 * <code><pre>
	 *  mMenuManager.openMenuPanel();
	 * </pre></code></div>
	 *
	 */
	public void openMenuPanel() {
		if (presenter != null) {
			// Stops the current tap sequence from showing the menu until the next ACTION_DOWN
			// clears the lock.
			presenter.lockGestures();
		}
	}

	/**
	 * オプションアイコンが表示されているかを返します。<br>
	 * <br>
	 * <div class="special reference">
	 * <div class="label">使用例</div><br>
	 *
	 * <code><pre>
	 *  if (mMenuManager.isExchangeVisible()){・・・}
	 * </pre></code></div>
	 *
	 * @return 表示されている場合は true
	 */
	public boolean isExchangeVisible() {
		// Returns the presenter's exchangeShown flag, which no shown code sets, so it reads false
		// unless set elsewhere.
		return (presenter != null) ? presenter.isMenuShown() : false;
	}

	/**
	 * オプションメニューを展開します。<br>
	 * <div class="special reference">
	 * <div class="label">使用例</div>
	 * <code><pre>
	 *   mMenuManager.lockAutoHide();
	 * </pre></code></div>
	 */
	public void lockAutoHide() {
		if (presenter != null) {
			// Despite the name, this expands the option menu.
			presenter.closeMenu();
		}
	}

	/**
	 * ショートカットアイコンを非表示にします。<br>
	 * <div class="special reference">
	 * <div class="label">使用例</div>
	 * <code><pre>
	 *  mMenuManager.refreshMenu();
	 * </pre></code></div>
	 *
	 */
	public void refreshMenu() {
		if (presenter != null) {
			presenter.refreshMenu();
		}
	}

	public boolean isShowing() {
		return isMenuOpen();
	}

	public boolean isOpen() {
		return isMenuOpen();
	}

	public void close() {
		dismissMenu();
	}

	public void showShortcutMenu(Rect rc, ShortcutIconConfig options, ShortcutIconListener selectionListener) {
		showMenuAtRectWithOptions(rc, options, selectionListener);
	}

	public void setPaletType(int mode) {
		setMenuMode(mode);
	}

	public void setTableEnabled(boolean enabled) {
		setTouchEnabled(enabled);
	}

	public void restore() {
		refreshMenu();
	}

	public void refresh() {
		refreshMenu();
	}

	public void setVisible(boolean show) {
		setOptionMenuShown(show);
	}

	/**
	 * メニューが表示中かどうかを返します（isMenuOpen と同じ）。
	 */
	public boolean isEnabled() {
		return isMenuOpen();
	}

	/**
	 * メニューに閉じる途中の状態はないため、常に false を返します。
	 */
	public boolean isClosing() {
		return false;
	}
}
