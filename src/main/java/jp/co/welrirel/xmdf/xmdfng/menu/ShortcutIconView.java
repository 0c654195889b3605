/*
 * Positions one MenuPanelView inside a full-size transparent layer by writing the panel's left and
 * top margins. In point mode the given coordinates are used directly; in rect mode the target
 * rectangle is widened by a margin, clipped to this view, and the first side in the chosen order
 * with room for the panel is taken, the center being the fallback. Placement needs the panel's
 * measured size, so while that size is zero updateLayout only sets pendingLayout and requests a
 * layout pass. dismiss resets the margins, the background and the registry session that each show
 * call creates.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.xmdf.xmdfng.util.ObjectRegistry;
import jp.co.welrirel.xmdf.xmdfng.util.RegistryHandle;

/**
 * ショートカットアイコンを配置するためのView。
 */
public class ShortcutIconView extends LinearLayout {
	
	/**
	 * Used as the widening margin when no ShortcutIconConfig was passed, matching that class's
	 * default of 40.
	 */
	private static final int DEFAULT_MARGIN = 40;
	
	private static final boolean ENABLED_FLAG = true;

	/** 上部への配置を表す定数 */ 
	private static final byte DIRECTION_TOP =0;

	/** 下部への配置を表す定数 */
	private static final byte DIRECTION_BOTTOM = 1;

	/** 左への配置を表す定数 */
	private static final byte DIRECTION_LEFT = 2;

	/** 右への配置を表す定数 */
	private static final byte DIRECTION_RIGHT = 3;
	
	/** 矩形の中央に寄せて配置することを表す定数 */
	private static final byte DIRECTION_CENTER = 4;
	
	/**
	 * In MODE_POINT position holds the requested point; MODE_RECT recomputes position from
	 * targetRect.
	 */
	private static final byte MODE_POINT = 0;
	
	private static final byte MODE_RECT = 1; 
	
	/** アイコン配置の優先順位 */
	private static final byte[] PRIORITY_ORDER = {DIRECTION_LEFT, DIRECTION_RIGHT, DIRECTION_TOP, DIRECTION_BOTTOM, DIRECTION_CENTER};
	
	/**
	 * Both orders end with DIRECTION_CENTER, which always succeeds, so every rect placement picks
	 * some side. useDefaultOrder true selects PRIORITY_ORDER (left first) and false selects this
	 * array (top first).
	 */
	private static final byte[] DEFAULT_ORDER = {DIRECTION_TOP, DIRECTION_BOTTOM, DIRECTION_LEFT, DIRECTION_RIGHT, DIRECTION_CENTER};
	
	private static final LinearLayout.LayoutParams FULL_SIZE_PARAMS = new PlainLayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

	
	/**
	 * Panel backgrounds, one per side plus a centered one; applyPosition sets the one for the side
	 * it picks.
	 */
	private static final int DEFAULT_BACKGROUND = DrawableIds.drawable558;

	private static final int TOP_BACKGROUND = DrawableIds.drawable562;
	
	private static final int BOTTOM_BACKGROUND = DrawableIds.drawable559;
	
	private static final int LEFT_BACKGROUND = DrawableIds.drawable560;
	
	private static final int RIGHT_BACKGROUND = DrawableIds.drawable561;

	
	/** メニューに表示するView */
	MenuPanelView iconView;
	
	/** アイコン表示先 */
	private Rect bounds;

	/** Target rect as passed to showNearRect; never modified. */
	private Rect targetRect;

	private ShortcutIconConfig config;
	
	Handler handler = new Handler();

	/** リスナ */
	ShortcutIconListener listener;
	
	private RegistryHandle session;

	private byte mode = MODE_POINT;
	
	private Point position = new Point();

	boolean pendingLayout = false;

	/**
	 * Set once any background has been applied, so a later setVisibility(VISIBLE) does not replace
	 * a side background with the default one.
	 */
	private boolean backgroundApplied = false;
	
	/** レイアウト情報 */
	private LinearLayout.LayoutParams iconParams;
	
	private MenuSizeListener inputListener = new ShortcutSizeHandler(this);
	
	final Runnable pendingRunnable = new ShortcutRefreshTask(this);

	private MenuListener dragListener = new ShortcutMenuHandler(this);

	/**
	 * コンストラクタ。
	 * @param context コンテキスト
	 */
	public ShortcutIconView(final Context context) {
		super(context);
		iconView = new MenuPanelView(context);

		setLayoutParams(FULL_SIZE_PARAMS);
		iconView.setSizeListener(inputListener);
		iconView.setListener(dragListener);
		
		iconParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// iconParams stays attached to iconView, so later margin changes on the same object take
		// effect on the next layout pass.
		addView(iconView, iconParams);
		hide();
		setBackgroundColor(Color.TRANSPARENT);
	}
	
	/**
	 * アイコンを指定した方向に配置する。
	 * @param direction 方向を表す定数
	 * @return 配置に成功した場合は{@code true}
	 */
	private boolean applyPosition(final byte direction) {
		boolean result = false;
		
		// アイコンが当該方向に入るなら配置
		if (fitsInDirection(direction) || (direction == DIRECTION_CENTER)) {
			switch (direction) {
			case DIRECTION_TOP:
			case DIRECTION_BOTTOM:
				// 中心点を元に左右位置を決定
				position.x =  bounds.left + (bounds.right - bounds.left) / 2 - iconView.getWidth() / 2;
				if (direction == DIRECTION_TOP) {
					iconView.setBackgroundResource(TOP_BACKGROUND);
					position.y = bounds.top - iconView.getHeight();
				} else {
					iconView.setBackgroundResource(BOTTOM_BACKGROUND);
					position.y = bounds.bottom;
				}
				break;
			case DIRECTION_LEFT:
			case DIRECTION_RIGHT:
				if (direction == DIRECTION_LEFT) {
					iconView.setBackgroundResource(LEFT_BACKGROUND);
					position.x = bounds.left - iconView.getWidth();
				} else {
					iconView.setBackgroundResource(RIGHT_BACKGROUND);
					position.x = bounds.right;
				}
				position.y = bounds.top + (bounds.bottom - bounds.top) / 2 - iconView.getHeight() / 2;
				break;
			case DIRECTION_CENTER:
				iconView.setBackgroundResource(DEFAULT_BACKGROUND);
				position.x = bounds.left + (bounds.right - bounds.left) / 2 - iconView.getWidth() / 2;
				position.y = bounds.top + (bounds.bottom - bounds.top) / 2 - iconView.getHeight() / 2;
				break;
			default:
				break;
			}
			result = true;
			backgroundApplied = true;
		}
		return result;
	}
	
	/**
	 * アイコンが指定した方向に入るか調べる。
	 * @param direction 方向を表す定数
	 * @return 入る場合は{@code true}
	 */
	private boolean fitsInDirection(final byte direction) {
		boolean fits = false;
        switch (direction) {
        case DIRECTION_TOP:
        	// The tests are strict: above needs the panel height to be less than bounds.top, and
        	// below compares against this view's height. With view height 800, panel height 40 and
        	// bounds.bottom 780, 780 < 760 fails, so BOTTOM is rejected.
        	if (iconView.getHeight() < bounds.top) {
        		fits = true;
        	}
        	break;
        case DIRECTION_BOTTOM:
        	if (bounds.bottom < getHeight() - iconView.getHeight()) {
        		fits = true;
        	}
        	break;
        case DIRECTION_LEFT:
        	if (iconView.getWidth() < bounds.left) {
        		fits = true;
        	}
        	break;
        case DIRECTION_RIGHT:
        	if (bounds.right < getWidth() - iconView.getWidth()) {
        		fits = true;
        	}
        	break;
        default:
        	break;
        }
        
        return fits;
	}
	
	/**
	 * Rebuilds bounds from the target rect on each call, widened by the margin and clamped.
	 */
	private void clampBounds() {
		// Copying targetRect each time keeps repeated updateLayout calls from widening the rect
		// again and again. Example: target (10, 50, 200, 100) with margin 40 becomes (-30, 10,
		// 240, 140), then left is clipped to 0.
		bounds = new Rect(targetRect);
		// 矩形をマージン分だけ外側に広げる
		int margin = (config != null) ? config.margin : DEFAULT_MARGIN;
		bounds.left -= margin;
		bounds.right += margin;
		bounds.top -= margin;
		bounds.bottom += margin;
		
		// 範囲の補正
		if (bounds.left < 0) {
			bounds.left = 0;
		}
		
		if (bounds.top < 0) {
			bounds.top = 0;
		}
		
		if (getWidth() < bounds.right) {
			bounds.right = getWidth();
		}
		
		if (getHeight() < bounds.bottom) {
			bounds.bottom = getHeight();
		}
	}
	
	/**
	 * アイコンの配置を整えます。
	 */
	final void updateLayout() {
		// A zero panel width or height means the panel has not been measured yet, so no side can
		// be tested.
		if ((iconView.getWidth() == 0) || (iconView.getHeight() == 0)) {
			// アイコンのサイズが未確定なので、後で配置し直すためのフラグを立てる
			pendingLayout = true;
			
			// アイコンが画面サイズを超えているなら、レイアウトをとにかく修正
			if ((getWidth() < iconParams.leftMargin)
					|| (getHeight() < iconParams.topMargin)) {
				iconParams.leftMargin = 0;
				iconParams.topMargin = 0;
				iconView.setLayoutParams(iconParams);
				iconView.setBackgroundResource(DEFAULT_BACKGROUND);
			}
			requestLayout();
		} else {
			// 範囲指定なら配置先を選定
			if (bounds != null && mode == MODE_RECT) {
				clampBounds();
				
				// 順番に従って画面に配置(最初に見つかった場所に置く)
				if (config != null ? config.useDefaultOrder : true) {
					for (int i = 0, N = PRIORITY_ORDER.length; i < N; i++) {
						if (applyPosition(PRIORITY_ORDER[i])) {
							break;
						}
					}
				} else {
					for (int i = 0, N = DEFAULT_ORDER.length; i < N; i++) {
						if (applyPosition(DEFAULT_ORDER[i])) {
							break;
						}
					}
				}
			}
			
			// アイコンが画面領域外にはみ出す場合、表示領域内に押し込む
			if (position.x < 0) {
				position.x = 0;
			}
			
			if (position.y < 0) {
				position.y = 0;
			}
			
			if (getWidth() < position.x + iconView.getWidth()) {
				position.x = getWidth() - iconView.getWidth();
			}

			if (getHeight() < position.y + iconView.getHeight()) {
				position.y = getHeight() - iconView.getHeight();
			}
			
			// The margins act as the panel's offset inside this view; requestLayout applies them.
			iconParams.leftMargin = position.x;
			iconParams.topMargin = position.y;
			requestLayout();
		}
	}
	
	/**
	 * アイコンを隠します。
	 */
	public void hide() {
		iconView.hide();
		setVisibility(View.INVISIBLE);
	}

	/**
	 * 指定座標にアイコンを配置し、表示します。
	 * @param x X座標
	 * @param y Y座標
	 * @return 表示に成功した場合は{@code true}
	 */
	public boolean showAtPoint(final int x, final int y) {
		// Each show creates a new registry handle; dismiss unregisters whichever handle is
		// current.
		session = ObjectRegistry.createHandle();
		session.close();
		mode = MODE_POINT;
		position.x = x;
		position.y = y;
		// If the panel refuses to show, visibility and layout are left unchanged and false is
		// returned.
		boolean result = iconView.show();
		if (result) {
			setVisibility(View.VISIBLE);
			updateLayout();
		}
		
		return result;
	}
	
	/**
	 * 指定矩形付近にアイコンを配置し、表示します。
	 * @param rect 表示するアイコンの配置先となる矩形
	 * @return 表示に成功した場合は{@code true}
	 */
	public boolean showNear(final Rect rect) {
		return showNearRect(rect, null);
	}
	
	/**
	 * 指定矩形付近にアイコンを配置し、表示します。設定を適用することができます。
	 * @param rect 表示するアイコンの配置先となる矩形
	 * @param config 設定を指定する場合はそのインスタンスを、デフォルトの設定を使用する場合は{@code null}
	 * @return 表示に成功した場合は{@code true}
	 */
	public boolean showNearRect(final Rect rect, final ShortcutIconConfig config) {
		session = ObjectRegistry.createHandle();
		session.close();
		mode = MODE_RECT;
		this.config = config;
		// The rect is kept by reference; clampBounds widens a copy of it.
		targetRect = rect;
		// A non-null bounds lets updateLayout enter its rect branch, where clampBounds replaces it
		// with a widened copy.
		bounds = rect;
		boolean result = iconView.show();
		if (result) {
			setVisibility(View.VISIBLE);
			updateLayout();
		}
		
		return result;
	}
	
	/**
	 * イベント発生位置にアイコンを配置し、表示します。
	 * @param event 基準とするイベント
	 * @return 表示に成功した場合は{@code true}
	 */
	public boolean showAtEvent(final MotionEvent event) {
		return showAtPoint((int) event.getX(), (int) event.getY());
	}
	
	/**
	 * アイコン表示を消します。 
	 */
	public void dismiss() {
		// Unlike hide, dismiss also restores the default background, zeroes the margins, resets
		// the panel, uses GONE and unregisters the session.
		iconView.hide();
		iconView.setBackgroundResource(DEFAULT_BACKGROUND);
		setVisibility(View.GONE);
		iconParams.leftMargin = iconParams.topMargin = 0;
		iconView.setLayoutParams(iconParams);
		iconView.reset();

		ObjectRegistry.unregister(session);
	}
	
	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		boolean consumed = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// 戻るキーを押したら消える。表示中でなくてもキー自体は消費する。
				if (isShown()) {
					dismiss();
				}
				consumed = true;
				break;
			default:
				break;
			}
		}
		
		if (!consumed) {
			consumed = super.dispatchKeyEvent(event);
		}
		return consumed;
	}
	
	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		iconView.requestLayout();
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Always returns false, so this view never consumes touches; a down event still dismisses
		// the icon unless the config disables clicking.
		boolean consumed = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 設定が無い場合はデフォルト(クリック有効)として扱う
			if (config == null || config.isClickable()) {
				dismiss();
			}
		}
		
		return consumed;
	}

	public final void setOnShortcutIconListener(final ShortcutIconListener listener) {
		this.listener = listener;
	}

	@Override
	public void setVisibility(final int visibility) {
		super.setVisibility(visibility);
		if (!backgroundApplied && visibility == View.VISIBLE) {
			iconView.setBackgroundResource(DEFAULT_BACKGROUND);
			backgroundApplied = true;
		}
	}
}
