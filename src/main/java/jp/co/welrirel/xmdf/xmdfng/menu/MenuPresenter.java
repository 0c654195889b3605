package jp.co.welrirel.xmdf.xmdfng.menu;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import jp.co.welrirel.xmdf.xmdfng.util.CancelAwareGestureDetector;
import jp.co.welrirel.xmdf.xmdfng.util.ObjectRegistry;
import jp.co.welrirel.xmdf.xmdfng.util.RegistryHandle;

/**
 * メニューの振る舞いを管理するクラスです。<br>
 *
 */
public class MenuPresenter implements MenuConstants {
	/**
	 * メイン表示モード
	 */
	public static final int MODE_MAIN = 0;
	/**
	 * サブ表示モード
	 */
	public static final int MODE_SUB = 1;
	/**
	 * オプション表示モード
	 */
	public static final int MODE_OPTION = 2;
	/**
	 * 付加情報表示モード
	 */
	public static final int MODE_EXTRA = 3;

	/**
	 * The state values are not read by any shown code.
	 */
	static final int STATE_IDLE = 0;
	static final int STATE_ACTIVE = 1;
	static final int STATE_LOCKED = 2;

	MenuManageView menuView;
	Context context;
	MenuCallback menuCallback;
	private boolean touchEnabled = true;

	private boolean exchangeShown = false;
	MenuStateListener menuListener;

	boolean backEnabled = true;
	boolean searchEnabled = true;
	boolean extraEnabled = true;
	private boolean optionEnabled = true;
	/**
	 * Detectors registered by the current touch sequence; while it is non-empty the presenter's
	 * own single tap does not show the menu.
	 */
	ArrayList activeGestures = new ArrayList();
	boolean gestureLocked = false;
	private boolean autoHideEnabled = true;
	GestureDetector gestureDetector = null;

	private MenuOperations menuEventHandler;
	RegistryHandle orientationWatcher;

	/**
	 * MenuPresenter を生成します。
	 *
	 * @param context コンテキスト
	 * @param listener ホストの MenuCallback 実装
	 * @param autoHideEnabled タップによる自動表示を有効にする場合 true
	 */
	public MenuPresenter(Context context,
	        MenuCallback listener, boolean autoHideEnabled) {
		menuEventHandler = new MenuEventHandler(this);
		this.context = context;
		// Registers itself as the single presenter behind MenuManager; a newer presenter replaces
		// an older one.
		MenuManager.getInstance().setPresenter(this);
		this.menuCallback = listener;
		this.menuView = new MenuManageView(context);
		menuView.setOnMenuEventListener(menuEventHandler);
		orientationWatcher = ObjectRegistry.createHandle();
		this.autoHideEnabled = autoHideEnabled;
		gestureDetector = new CancelAwareGestureDetector(context,
		        new MenuGestureListener(this));
	}

	/**
	 * メニュー用の表示オブジェクトを取得します。
	 *
	 * @return 表示オブジェクト
	 */
	public View getView() {
		return this.menuView;
	}

	/**
	 * メニューの表示モードを設定します。<br>
	 *
	 * @param mode 表示モード定数
	 * @see MenuPresenter#MODE_MAIN MenuPresenter#MODE_MAIN <br>
	 * MenuPresenter#MODE_SUB MenuPresenter#MODE_SUB <br>
	 * MenuPresenter#MODE_OPTION MenuPresenter#MODE_OPTION <br>
	 * MenuPresenter#MODE_EXTRA MenuPresenter#MODE_EXTRA
	 */
	public void setMenuMode(int mode) {
		if (menuView != null) {
			menuView.setMenuMode(mode);

			// Only main mode allows automatic title hiding and the option menu.
			if (mode == MenuPresenter.MODE_MAIN) {
				// タイトルバーの自動表示消去機能を有効へ設定
				menuView.setIsEnableAutoTitleHide(true);
				// オプションメニューを表示する
				menuView.setIsShowOptionMenu(true, false);
			} else {
				// タイトルバーの自動表示消去機能を無効へ設定
				menuView.setIsEnableAutoTitleHide(false);
				// オプションメニューを表示しない
				menuView.setIsShowOptionMenu(false, false);
			}
		}
	}

	/**
	 * 指定座標にアイコンを表示します。<br>
	 *
	 * @param x 表示 x 座標
	 * @param y 表示 y 座標
	 * @param listener アイコン操作通知用リスナー
	 */
	public void show(int x, int y, ShortcutIconListener listener) {
		if (menuView != null) {
			menuView.showAtPoint(x, y, listener);
		}
	}

	/**
	 * 指定された矩形の周りにアイコンを表示します。<br>
	 *
	 * @param rc 表示位置となる矩形
	 * @param listener アイコン操作通知用リスナー
	 */
	public void showAtRect(Rect rc, ShortcutIconListener listener) {
		if (menuView != null) {
			showAtRectWithOptions(rc, null, listener);
		}
	}

	/**
	 * 表示オプションを指定して、指定された矩形の周りにアイコンを表示します。<br>
	 *
	 * @param rc 表示位置となる矩形
	 * @param options 表示オプション。null可
	 * @param listener アイコン操作通知用リスナー
	 */
	public void showAtRectWithOptions(Rect rc,
	        ShortcutIconConfig options, ShortcutIconListener listener) {
		if (menuView != null) {
			menuView.showNearRect(rc, options, listener);
		}
	}

	/**
	 * タッチイベントの位置にアイコンを表示します。<br>
	 *
	 * @param motionEvent タッチイベント
	 * @param shortcutIconListener アイコン操作通知用リスナー
	 */
	public void handleTouch(MotionEvent motionEvent
	        , ShortcutIconListener shortcutIconListener) {
		if (menuView != null) {
			menuView.showAtEvent(motionEvent, shortcutIconListener);
		}
	}

	/**
	 * タイトルを設定します。
	 *
	 * @param title 表示するタイトル
	 */
	public void setTitle(String title) {
		if (menuView != null) {
			menuView.setTitleText(title);
		}
	}

	/**
	 * タッチ操作のディテクターを登録します。
	 *
	 * @param detector 登録する MenuGestureDetector クラスのインスタンス
	 */
	void addGesture(MenuGestureDetector detector) {
		activeGestures.add(detector);
	}

	/**
	 * 処理中のタッチ操作を登録します。登録中はタップによるメニューの自動表示を行いません。
	 *
	 * @param listener 登録するリスナー
	 */
	public void addGesture(MenuGestureListener listener) {
		activeGestures.add(listener);
	}

	/**
	 * タッチ操作のディテクターを削除します。
	 *
	 * @param detector 削除する MenuGestureDetector クラスのインスタンス
	 * @param menuInvoked タップが処理された場合 true
	 */
	void removeGesture(MenuGestureDetector detector, boolean menuInvoked) {
		// The lock set here lasts until the next ACTION_DOWN.
		if (menuInvoked) {
			gestureLocked = true;
		}
		this.activeGestures.remove(detector);
		// When the last detector is removed without a handled tap, the menu is shown subject to
		// auto-show.
		if (activeGestures.size() == 0
		        && !gestureLocked) {
			applyAutoHide(MENU_SEARCH);
		}
	}

	/**
	 * MenuStateListener リスナーを登録します。
	 *
	 * @param listener MenuStateListener を継承するクラスのインスタンス
	 */
	public void setMenuListener(MenuStateListener listener) {
		this.menuListener = listener;

	}

	/**
	 * 「戻る」の有効・無効を設定します。
	 *
	 * @param enabled 「戻る」が有効な場合 true
	 */
	public void setBackEnabled(boolean enabled) {
		backEnabled = enabled;

	}

	/**
	 * メニューと連動したTouch操作を実行します。
	 *
	 * @param event Touch操作によるMotionEvent
	 * @return 常に false
	 */
	public boolean onTouchMenu(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Each new touch sequence starts unlocked with no registered detectors.
			gestureLocked = false;
			activeGestures.clear();
		}
		// A multi-touch gesture never opens the menu by tap.
		if (2 <= event.getPointerCount()) {
			gestureLocked = true;
		}

		if (menuView != null) {
			// Gestures are fed only while the title bar is hidden, so a tap on the open menu is
			// not taken as a tap that shows it.
			if (!menuView.isTitleBarShown()
			        && touchEnabled
			        && gestureDetector != null) {
				gestureDetector.onTouchEvent(event);
			}
		}
		// Always returns false so the host still processes the event.
		return false;
	}

	/**
	 * メニューの表示モードを取得します。<br>
	 *
	 * @return メニューの表示モード
	 */
	public int getMenuHeight() {
		// Despite the name, this returns the display mode; 0 is MODE_MAIN.
		return menuView.getMenuMode();
	}

	/**
	 * 「検索」を有効・無効を設定します。
	 *
	 * @param enabled 「検索」が有効な場合 true
	 */
	public void setSearchEnabled(boolean enabled) {
		searchEnabled = enabled;

	}

	/**
	 * メニューを表示します。<br>
	 *
	 * @param source MENU_SEARCH の場合は自動表示の設定に従う
	 */
	void applyAutoHide(int source) {
		if (!touchEnabled) {
			return;
		}
		if (menuView == null) {
			return;
		}
		if (isHostBlocking()) {
			return;
		}
		// Only MENU_SEARCH respects the auto-show flag; other sources show the menu whenever touch
		// is on and the host is not blocking.
		if (source == MENU_SEARCH
		        && !autoHideEnabled) {
			return;
		}
		menuView.show();
	}

	/**
	 * オプションアイコンが表示されているかどうかを取得します。
	 *
	 * @return オプションアイコンが表示されている場合は true
	 */
	boolean isMenuShown() {
		return exchangeShown;
	}

	/**
	 * 「付加情報」を有効・無効を設定します。<br>
	 *
	 * @param enabled 「付加情報」が有効な場合 true
	 */
	public void setExtraEnabled(boolean enabled) {
		extraEnabled = enabled;

	}

	/**
	 * オプションメニューを折りたたみます。<br>
	 *
	 * @return 常に false
	 */
	public boolean openMenu() {
		if (menuView != null) {
			menuView.collapseOptionMenu();
		}
		return false;
	}

	/**
	 * 「オプション」を有効・無効を設定します。<br>
	 *
	 * @param enabled 「オプション」が有効な場合 true
	 */
	public void setOptionEnabled(boolean enabled) {
		optionEnabled = enabled;

	}

	/**
	 * オプションメニューを展開します。<br>
	 */
	public void closeMenu() {
		if (menuView != null) {
			menuView.expandOptionMenu();
		}
	}

	/**
	 * メニューの切替ボタンの表示/非表示を設定します。<br>
	 *
	 * @param visible trueの場合、メニューの切替ボタンを表示
	 */
	public void setExchangeVisible(boolean visible) {
		if (menuView != null) {
			menuView.setIsShowExchange(visible);
		}
	}

	/**
	 * タップによるメニューの表示を抑制します。<br>
	 */
	public void lockGestures() {
		gestureLocked = true;
	}

	/**
	 * メニューの表示を有効、無効に設定します。
	 *
	 * @param enabled 有効の場合trueを設定
	 */
	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;

	}

	boolean isTouchEnabled() {
		return touchEnabled;
	}

	/**
	 * メニューを表示します。
	 */
	public void onBackPressedMenu() {
		applyAutoHide(MENU_BACK);

	}

	/**
	 * メニューを非表示にします。
	 */
	public void hideMenu() {
		if (menuView != null) {
			menuView.hide();
		}
	}

	/**
	 * 現在メニューが表示中かどうかを取得します。<br>
	 *
	 * @return メニューが表示中の場合は true
	 */
	public boolean isMenuVisible() {
		return (menuView != null) ? menuView.isTitleBarShown() : false;
	}

	/**
	 * メニューに関連するリソースを解放します。<br>
	 *
	 */
	public void releaseMenu() {
		// After release MenuManager calls all become no-ops, unless a newer presenter has
		// registered since; calling this a second time passes null to releaseHandle.
		ObjectRegistry.releaseHandle(orientationWatcher);
		orientationWatcher = null;

		if (menuView != null) {
			menuView.release();
		}
		menuView = null;
		if (MenuManager.getInstance().presenter == this) {
			MenuManager.getInstance().setPresenter(null);
		}
		gestureDetector = null;
		if (activeGestures != null) {
			activeGestures.clear();
		}
	}

	/**
	 * ショートカットアイコンを非表示にします。<br>
	 */
	public void refreshMenu() {
		if (menuView != null) {
			menuView.hideShortcutIcon();
		}
	}

	/**
	 * メニューを再開します。
	 */
	public void onResumeMenu() {
		if (menuView != null) {
			menuView.resume();
		}
	}

	/**
	 * メニューを一時停止します。
	 */
	public void onDestroyMenu() {
		if (menuView != null) {
			menuView.suspend();
		}
	}

	boolean isHostBlocking() {
		return (menuCallback != null)
			? menuCallback.isMenuBlocked() : false;
	}

	public void setMenuType(int mode) {
		setMenuMode(mode);
	}

	public boolean handleTouchEvent(MotionEvent event) {
		return onTouchMenu(event);
	}
}
