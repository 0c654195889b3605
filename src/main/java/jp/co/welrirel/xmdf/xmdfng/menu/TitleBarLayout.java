/*
 * Builds the title bar as a vertical LinearLayout whose container holds a zero-height spacer above
 * a TitleBarPanel, wiring the panel's three buttons to the close, menu and mode listeners. show()
 * slides the bar in, enables clicks and takes focus; hideBar disables clicks and either slides the
 * bar out or hides it at once, with eventListener.onHidden called right away or from
 * onAnimationEnd. Back (on key up) and menu presses go to eventListener, and without one the bar
 * simply hides itself.
 */
package jp.co.welrirel.xmdf.xmdfng.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;

/**
 * タイトルバーのView。
 */
public class TitleBarLayout extends LinearLayout {
	
	private static final int BAR_PADDING = 32;

	/** メニューがどのモードでもない状態 */
	public static final int MODE_NONE = 0;

	/** メニューがプライマリモードの状態 */
	public static final int MODE_PRIMARY = 1;

	/** メニューがセカンダリーモードの状態 */
	public static final int MODE_SECONDARY = 2;

	/** メニューがターシャリーモードの状態 */
	public static final int MODE_TERTIARY = 3;

	/** 縦向きレイアウト */
	private static final int VERTICAL_ORIENTATION = 1;

	/** 横向きレイアウト */
	private static final int HORIZONTAL_ORIENTATION = 0;

	/** 小サイズの縦幅 */
	private static final int SHORT_BAR_HEIGHT = 60;
	
	/** 中サイズの縦幅 */
	private static final int MEDIUM_BAR_HEIGHT = 80;
	
	/** 大サイズの縦幅 */
	private static final int TALL_BAR_HEIGHT = 120;
	
	/**
	 * Static, but reassigned by every constructor from that instance's scale; views already built
	 * keep the objects they were added with.
	 */
	private static LinearLayout.LayoutParams barParams;
	
	private static LinearLayout.LayoutParams spacerParams; 
	
	private static LinearLayout.LayoutParams titleParams;

	/** アニメーション */
	private static final TranslateAnimation slideInAnimation = new SlideInAnimation(0, 0, -SHORT_BAR_HEIGHT, 0); 
	/**
	 * Both slides move 60 pixels vertically over 200 ms, independent of the scale used for the bar
	 * height.
	 */
	private static final TranslateAnimation slideOutAnimation = new SlideOutAnimation(0, 0, 0, -SHORT_BAR_HEIGHT);
	
	/** レイアウトの重みづけ設定用 */
	final static LinearLayout.LayoutParams weightedParams = new WeightedLayoutParams(1, LayoutParams.MATCH_PARENT);
	
	/** イベントリスナ */
	TitleBarEventListener eventListener;
	
	/** 背景を適用済か保持します */
	boolean backgroundApplied = false;
	
	/** 閉じるボタンの処理 */
	private OnClickListener closeListener = new TitleBarCloseListener(this);
	
	/** メニューボタンの処理 */
	private OnClickListener menuListener = new TitleBarMenuListener(this);

	/** モードボタンの処理 */
	private OnClickListener modeListener = new TitleBarModeListener(this);
	
	/** タイトルバーなどをまとめるための領域 */
	private LinearLayout container;

	/** 上部をあけるための領域 */
	private LinearLayout spacer;
	
	/** メインタイトルバーとなるView */
	TitleBarPanel titleView;
	
	/**
	 * コンストラクタ。
	 * @param context コンテキスト
	 */
	public TitleBarLayout(final Context context) {
		super(context);
		
		float scale = ViewerUtil.getScaleFactor(context);
		if (DeviceCompat.isInModelListI()) {
			scale = 1.0F;
		}
		// Example: scale 1.5 gives round(1.5 * 60) = 90 pixels of bar height; devices matched by
		// isInModelListI always get 60.
		int barHeight = Math.round(scale * SHORT_BAR_HEIGHT);
		barParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Math.round(barHeight));
		spacerParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Math.round(0.0F * scale));
		titleParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Math.round(scale * SHORT_BAR_HEIGHT));

		container = new LinearLayout(context);
		// VERTICAL_ORIENTATION is 1, the value of LinearLayout.VERTICAL, so the children stack top
		// to bottom.
		container.setOrientation(VERTICAL_ORIENTATION);

		spacer = new LinearLayout(context);
		titleView = new TitleBarPanel(this, context);
		
		// Focus lets the bar receive the back key in dispatchKeyEvent; show() requests it.
		setFocusable(true);
		setFocusableInTouchMode(true);
		setSelected(true);
		setOrientation(VERTICAL_ORIENTATION);
		
		titleView.setTag(VERTICAL_ORIENTATION);
		
		titleView.setFirstButtonListener(closeListener);
		titleView.setSecondButtonListener(menuListener);
		titleView.setThirdButtonListener(modeListener);
		
		spacer.setBackgroundColor(Color.TRANSPARENT);
		spacer.setVisibility(View.INVISIBLE);
		container.addView(spacer, spacerParams);
		container.addView(titleView, titleParams);
		addView(container, barParams);
		
		// Starts invisible; the first VISIBLE from show() triggers the one-time background setup
		// in setVisibility.
		setVisibility(View.INVISIBLE);
	}

	/**
	 * タイトルバーを閉じます。
	 * @param animated アニメーションを使う場合は {@code true}
	 */
	private void hideBar(final boolean animated) {
		if (isShown()) {
			// クリックを止めておく
			titleView.setClickable(false);
			// 押しっぱなしのメニューボタンを解除
			titleView.setSecondButtonPressed(false);
			
			if (animated) {
				// The slide-out still plays after the INVISIBLE below because Android keeps
				// drawing a view that has an animation attached; onHidden then comes from
				// onAnimationEnd.
				startAnimation(slideOutAnimation);
			} else if (eventListener != null) {
				eventListener.onHidden();
			}
		} else {
			// A bar that is not shown, for example because its parent is hidden, reports onHidden
			// immediately and skips the click and button resets.
			if (eventListener != null) {
				eventListener.onHidden();
			}
		}
		
		setVisibility(View.INVISIBLE);
	}

	/**
	 * 戻るボタンのイベント処理
	 * @return 消費すれば{@code true}
	 */
	private boolean handleBack() {
		boolean handled = false;
		// The listener's return value decides whether the key is consumed; without a listener the
		// bar hides and always consumes it.
		if (eventListener != null) {
			handled = eventListener.onBackPressed();
		} else {
			hideAnimated();
			handled = true;
		}
		return handled;
	}
	
	/**
	 * メニューボタンのイベント処理
	 * @return 消費すれば{@code true}
	 */
	final boolean handleMenu() {
		boolean handled = false;
		if (eventListener != null) {
			handled = eventListener.onMenuPressed();
		} else {
			hideAnimated();
			handled = true;
		}
		return handled;
	}

	/**
	 * タイトルバーを表示します。
	 */
	public void show() {
		// isShown is false while any ancestor is hidden, so the slide-in also runs when the parent
		// is made visible only after this call.
		if (!isShown()) {
			// クリックを許可
			titleView.setClickable(true);
			startAnimation(slideInAnimation);
		}

		setVisibility(View.VISIBLE);
		requestLayout();
		requestFocus();
	}

	/**
	 * タイトルバーをアニメーションを使って閉じます。
	 */
	public void hideAnimated() {
		hideBar(true);
	}

	/**
	 * タイトルバーを即座に閉じます。
	 */
	public void hideImmediately() {
		hideBar(false);
	}
	
	/**
	 * モードを取得します。
	 * @return モード
	 */
	public int getMode() {
		return titleView.getMenuMode();
	}
	
	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		boolean consumed = false;
		// Back is handled on key up; unhandled keys and other actions fall through to normal
		// dispatch.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				if (handleBack()) {
					consumed = true;
				}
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

	/**
	 * タイトルバーのアイコン表示位置を取得します。
	 * @return タイトルバーのアイコン矩形
	 */
	public Rect getTitleBounds() {
		// MenuManageView anchors the option menu to this rectangle.
		return titleView.getFirstButtonRect();
	}

	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		// The isShown check tells a finished slide-out from a finished slide-in, so onHidden is
		// sent only after hiding.
		if (eventListener != null && !isShown()) {
			eventListener.onHidden();
		}
	}

	@Override
	protected void onAnimationStart() {
		titleView.requestLayout();
		super.onAnimationStart();
	}
	
	/**
	 * モード切り替え用のアイコンの表示を設定します。
	 * @param show アイコンを表示する場合は {@code true}
	 */
	public void setIsShowExchange(final boolean show) {
		titleView.setExchangeShown(show);
	}

	/**
	 * モードを設定します。
	 * @param mode モード
	 */
	public void setMenuMode(final int mode) {
		titleView.setMenuMode(mode);
	}

	/**
	 * イベントリスナを設定します。
	 * @param listener 設定するリスナ
	 */
	public void setOnTitleBarEventListener(final TitleBarEventListener listener) {
		eventListener = listener;
	}

	public void setTitleText(final int resId) {
		titleView.setTitleResId(resId);
	}

	public void setTitleText(final CharSequence text) {
		titleView.setTitleText(text);
	}

	@Override
	public void setVisibility(final int visibility) {
		super.setVisibility(visibility);
		// Button and container backgrounds are applied only on the first switch to VISIBLE, and
		// never again.
		if (!backgroundApplied && visibility == View.VISIBLE) {
			titleView.setButtonBackgrounds();
			container.setBackgroundResource(DrawableIds.drawable193);
			backgroundApplied = true;
		}
	}
}
