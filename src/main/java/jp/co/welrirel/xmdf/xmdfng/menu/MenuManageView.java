/*
 * Overlays the reading screen with a title bar, a shortcut icon layer and an option menu anchored
 * to the title bar's first button, dimming the content while the title bar is up. The title bar
 * and the shortcut icon are exclusive: every shortcut show method does nothing while the title bar
 * is shown. show() defers itself through pendingShow until this view has a non-zero size, and
 * onSizeChanged replays it. suspend and resume hide and restore only the option menu, and after
 * release no other method should be called because most dereference the cleared fields without a
 * null check.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.xmdf.xmdfng.util.DialogUtils;

/**
 * メニュー全体を管理するView。
 */
public class MenuManageView extends FrameLayout {
	
	private static final FrameLayout.LayoutParams FULL_SCREEN_PARAMS = new FrameLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	
	/**
	 * Black at alpha 64 of 255, about a quarter opacity, dims the page behind the title bar.
	 */
	private static final int BACKGROUND_COLOR = Color.argb(64, 0, 0, 0);

	private TitleBarLayout titleBarLayout;
	
	private ShortcutIconView shortcutIconView;

	private OptionMenuController optionMenu;
	
	MenuOperations eventListener;
	
	/**
	 * When true, a touch-down anywhere on this view while the title bar is shown hides the whole
	 * menu.
	 */
	private boolean autoTitleHideEnabled = true;	
	
	private boolean pendingShow = false;
	
	boolean showOptionMenu = true;	
	
	/**
	 * Set by suspend and cleared by resume; each acts only on a change, so repeated calls do
	 * nothing extra.
	 */
	boolean suspended = false;	
	
	private  MenuCallbacks optionMenuListener = new MenuCallbackHandler(this);

	private TitleBarEventListener titleBarListener = new MenuNavigationHandler(this);
	
	public MenuManageView(Context context) {
		super(context);
		initViews();
	}
	
	private void initViews() {
		titleBarLayout = new TitleBarLayout(getContext());
		
		shortcutIconView = new ShortcutIconView(getContext());
		optionMenu = new OptionMenuController(getContext());
		
		titleBarLayout.setOnTitleBarEventListener(titleBarListener);
		optionMenu.setCallbacks(optionMenuListener);
		
		addView(titleBarLayout, FULL_SCREEN_PARAMS);
		addView(shortcutIconView,FULL_SCREEN_PARAMS);
		setVisibility(View.INVISIBLE);
	}
	
	/**
	 * タイトルバーを表示します。
	 */
	public void show() {
		pendingShow = false;
		// Nothing happens when the title bar is already up, or when an event listener is set and
		// reports itself not shown.
		if (!titleBarLayout.isShown() && (eventListener == null || eventListener.isShown())) {
			if (getHeight() == 0) {
				// 画面が描画されていないので、表示でフラグのみ立て、サイズが初めて変わったときに
				// 表示する
				pendingShow = true;
			} else {
				titleBarLayout.show();
				if (showOptionMenu) {
					// The option menu is placed from the title bar's first-button rectangle, so
					// the bar is shown before it.
					optionMenu.showAt(titleBarLayout.getTitleBounds());
				}
				setVisibility(View.VISIBLE);
				setBackgroundColor(BACKGROUND_COLOR);
				DialogUtils.showToastResId(getContext(), ResourceIds.titleBarShownMessage);
			}
		}
	}
	
	/**
	 * ショートカットアイコンを指定点に表示します。
	 * @param x X座標
	 * @param y Y座標
	 * @param listener イベント通知先
	 */
	public void showAtPoint(int x, int y, ShortcutIconListener listener) {
		if (!titleBarLayout.isShown()) {
			setVisibility(View.VISIBLE);
			shortcutIconView.setOnShortcutIconListener(listener);
			shortcutIconView.showAtPoint(x, y);
		}
	}
	
	/**
	 * ショートカットアイコンを指定矩形に表示します。
	 * @param rect 制約とする矩形
	 * @param listener イベント通知先
	 */
	public void showNear(Rect rect, ShortcutIconListener listener) {
		if (!titleBarLayout.isShown()) {
			showNearRect(rect, null, listener);
		}
	}
	
	/**
	 * ショートカットアイコンを指定矩形に表示します。
	 * @param rect 制約とする矩形
	 * @param config ショートカットアイコン設定
	 * @param listener イベント通知先
	 */
	public void showNearRect(Rect rect, ShortcutIconConfig config, ShortcutIconListener listener) {
		if (!titleBarLayout.isShown()) {
			setVisibility(View.VISIBLE);
			shortcutIconView.setOnShortcutIconListener(listener);
			shortcutIconView.showNearRect(rect, config);
		}
	}
	
	/**
	 * ショートカットアイコンをイベントの発生した座標に表示します。
	 * @param event 元となったイベント
	 * @param listener イベント通知先
	 */
	public void showAtEvent(MotionEvent event, ShortcutIconListener listener) {
		if (!titleBarLayout.isShown()) {
			// Touch coordinates are truncated to whole pixels, so 120.7 becomes 120.
			showAtPoint((int)event.getX(), (int)event.getY(), listener);
		}
	}
	
	/**
	 * タイトルバーを隠します。
	 */
	public void hide() {
		if (titleBarLayout.isShown()) {
			pendingShow = false;
			// Any open soft keyboard is dismissed along with the bar and the dim background is
			// cleared; this overlay itself stays visible but transparent.
			titleBarLayout.hideAnimated();
			((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).
				hideSoftInputFromWindow(getApplicationWindowToken(), 0);
			setBackgroundColor(Color.TRANSPARENT);
		}
		// The option menu is hidden even when the title bar was already down.
		optionMenu.hide();
	}
	
	/**
	 * タイトルバーが表示されているか調べます。
	 * @return 表示されている場合は{@code true}
	 */
	public boolean isTitleBarShown() {
		return titleBarLayout.isShown();
	}
	
	/**
	 * ショートカットアイコンを隠します。
	 */
	public void hideShortcutIcon() {
		if (shortcutIconView.isShown()) {
			shortcutIconView.dismiss();
		}
	}
	
	/**
	 * 表示状態を切り替えます。
	 */
	public void toggle() {
		if (titleBarLayout.isShown()) {
			hide();
		} else {
			show();
		}
	}
	
	/**
	 * メニューモードを取得します。
	 * @return メニューモード
	 */
	public int getMenuMode() {
		return titleBarLayout.getMode();
	}
	
	/**
	 * オプションメニューを折りたたみます。
	 */
	public void collapseOptionMenu() {
		// close and refresh are skipped until the option menu has been created.
		if (optionMenu.isMenuCreated()) {
			optionMenu.close();
		}
	}

	/**
	 * オプションメニューを展開します。
	 */
	public void expandOptionMenu() {
		if (optionMenu.isMenuCreated()) {
			optionMenu.refresh();
		}
	}
	
	/**
	 * 表示状態を一時的に停止します。 
	 */
	public void suspend() {
		if (!suspended) {
			suspended = true;
			if (optionMenu != null) {
				optionMenu.hide();
			}
		}
	}
	
	/**
	 * 表示状態の停止を解除します。 
	 */
	public void resume() {
		if (suspended) {
			suspended = false;
			// 再開時、表示条件を満たしていてメニューが通常モードなら表示
			if ((optionMenu != null) && isTitleBarShown()
					&& (titleBarLayout.getMode() == TitleBarLayout.MODE_NONE)) {
				optionMenu.showAt(titleBarLayout.getTitleBounds());
			}
		}
	}
	
	/**
	 * 解放処理を実施します。
	 */
	public void release() {
		// Each child's listener is set to null before its field is cleared; the null checks let
		// release run more than once.
		if (titleBarLayout != null) {
			titleBarLayout.setOnTitleBarEventListener(null);
			titleBarLayout.removeAllViews();
			titleBarLayout = null;
		}
		
		if (shortcutIconView != null) {
			shortcutIconView.setOnShortcutIconListener(null);
			shortcutIconView.removeAllViews();
			shortcutIconView = null;
		}
		
		if (optionMenu != null) {
			optionMenu.setCallbacks(null);
			optionMenu = null;
		}
		
		eventListener = null;
		removeAllViews();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Hides the option menu when the overlay leaves the window; the check is needed because
		// release may already have cleared it.
		if (optionMenu != null) {
			optionMenu.hide();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only a real, non-zero size replays a show deferred by show(); the flag is cleared first
		// so a still-zero height can set it again.
		if (w != 0 && h != 0) {
			if (pendingShow) {
				pendingShow = false;
				show();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed;
		
		// After the down event hides the bar, the gesture's later events fail the isShown check
		// and go to the default handling.
		if ((event.getAction() == MotionEvent.ACTION_DOWN) && autoTitleHideEnabled && titleBarLayout.isShown()) {
			// タイトルバーの表示中にタッチされたら、メニュー全体を非表示とする。
			hide();
			consumed = true;
		} else {
			consumed = super.onTouchEvent(event);
		}
		
		return consumed;
	}

	/**
	 * 自動的にメニュー全体が非表示となる機能を有効・無効にします。
	 * @param enable 有効にする場合は {@code true}
	 */
	public void setIsEnableAutoTitleHide(boolean enable) {
		autoTitleHideEnabled = enable;
	}

	/**
	 * オプションメニューの表示を設定します。
	 * @param show 表示する場合は {@code true}
	 * @param anchor 未使用
	 */
	public void setIsShowOptionMenu(boolean show, boolean anchor) {
		showOptionMenu = show;
		// A new flag takes effect at once only while the bar is shown; otherwise the next show()
		// reads it.
		if (titleBarLayout.isShown()){
			if (showOptionMenu){
				// オプションメニュー表示
				optionMenu.showAt(titleBarLayout.getTitleBounds());
			} else {
				optionMenu.hide();
			}
		}
	}

	/**
	 * アイコンの表示を切り替えます。
	 * @param show アイコンを表示する場合は {@code true}
	 */
	public void setIsShowExchange(boolean show) {
		titleBarLayout.setIsShowExchange(show);
	}

	/**
	 * メニューモードを設定します。
	 * @param mode メニューモード
	 */
	public void setMenuMode(int mode) {
		titleBarLayout.setMenuMode(mode);
	}
	
	/**
	 * イベントリスナを設定します。
	 * @param listener イベントリスナ
	 */
	public void setOnMenuEventListener(MenuOperations listener) {
		eventListener = listener;
	}
	
	/**
	 * タイトルにテキストを設定する。
	 * 
	 * @param resId 設定したい文字列のリソースID
	 */
	public void setTitleText(int resId) {
		titleBarLayout.setTitleText(resId);
	}
	
	/**
	 * タイトルにテキストを設定する。
	 * 
	 * @param title タイトルバーに表示する文字列
	 */
	public void setTitleText(CharSequence title) {
		titleBarLayout.setTitleText(title);
	}
}
